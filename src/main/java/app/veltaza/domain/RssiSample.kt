package app.veltaza.domain

/** One timestamped RSSI reading. */
data class RssiSample(
    val at: Long,
    val rssi: Int,
)
