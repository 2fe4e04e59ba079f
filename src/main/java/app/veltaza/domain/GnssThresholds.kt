package app.veltaza.domain

/** Drop thresholds in dB. */
data class GnssThresholds(
    val agcDropDb: Double,
    val cn0DropDb: Double,
    val cn0OnlyDropDb: Double,
)
