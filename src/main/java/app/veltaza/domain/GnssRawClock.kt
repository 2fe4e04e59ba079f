/*
 * Holds one raw clock reading; nullable fields may be absent, while fullBiasNanos and the
 * discontinuity count are always set.
 */
package app.veltaza.domain

data class GnssRawClock(
  val utcTimeMillis: Long,
  val timeNanos: Long,
  val leapSecond: Int?,
  val timeUncertaintyNanos: Double?,
  val fullBiasNanos: Long,
  val biasNanos: Double?,
  val biasUncertaintyNanos: Double?,
  val driftNanosPerSecond: Double?,
  val driftUncertaintyNanosPerSecond: Double?,
  val hardwareClockDiscontinuityCount: Int,
  val elapsedRealtimeNanos: Long?,
)
