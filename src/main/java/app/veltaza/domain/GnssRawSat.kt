package app.veltaza.domain

/**
 * One satellite observation in one epoch.
 */
data class GnssRawSat(
    val svid: Int,
    val timeOffsetNanos: Double,
    val state: Int,
    val receivedSvTimeNanos: Long,
    val receivedSvTimeUncertaintyNanos: Long,
    val cn0DbHz: Double,
    val pseudorangeRateMps: Double,
    val pseudorangeRateUncMps: Double,
    val adrState: Int,
    val adrMeters: Double,
    val adrUncMeters: Double,
    val carrierFrequencyHz: Double?,
    val carrierCycles: Long?,
    val carrierPhase: Double?,
    val carrierPhaseUnc: Double?,
    val multipathIndicator: Int,
    val snrInDb: Double?,
    val constellationType: Int,
    val agcDb: Double?,
    val basebandCn0DbHz: Double?,
    val fullInterSignalBiasNanos: Double?,
    val fullInterSignalBiasUncNanos: Double?,
    val satelliteInterSignalBiasNanos: Double?,
    val satelliteInterSignalBiasUncNanos: Double?,
    val codeType: String?,
)
