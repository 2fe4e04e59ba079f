/*
 * Pairs an optional notice with an optional cue; either may be null.
 */
package app.veltaza.domain

data class GnssPresentation(
  val notice: GnssNotice?,
  val cue: GnssCue?,
)
