/*
 * Closed set of five commands: Append carries one raw sample, Open carries a list, and the rest
 * carry nothing.
 */
package app.veltaza.domain

sealed class GnssRawCommand {
  data object None : GnssRawCommand()

  data class Append(val sample: GnssRawSample) : GnssRawCommand()

  data class Open(val samples: List<GnssRawSample>) : GnssRawCommand()

  data object Close : GnssRawCommand()

  data object Drop : GnssRawCommand()
}
