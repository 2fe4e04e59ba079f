package app.veltaza.domain

/**
 * One GNSS measurement epoch taken during a calibration: the C/N0 of each satellite the receiver
 * tracked, and its AGC level when the chipset reports one.
 */
data class GnssEpoch(
    val elapsedMs: Long,
    val cn0DbHz: List<Double>,
    val agcDb: Double?,
)
