package app.veltaza.domain

/** One raw-GNSS epoch. */
data class GnssRawSample(
    val wallMs: Long,
    val clock: GnssRawClock,
    val sats: List<GnssRawSat>,
    val agcs: List<GnssRawAgc>,
    val fix: GnssRawFix?,
)
