package app.veltaza.domain

/** One completed calibration. */
data class GnssCalAttempt(
    val epochs: List<GnssEpoch>,
    val fixes: List<GnssCalFix>,
    val startedElapsedMs: Long,
    val endedElapsedMs: Long,
)
