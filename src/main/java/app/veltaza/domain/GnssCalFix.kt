package app.veltaza.domain

/** One position sample taken during a calibration. */
data class GnssCalFix(
    val elapsedMs: Long,
    val accM: Float,
    val speedMps: Float,
    val lat: Double,
    val lon: Double,
)
