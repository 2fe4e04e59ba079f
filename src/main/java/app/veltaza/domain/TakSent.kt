package app.veltaza.domain

/**
 * A record of one position that was sent. [rssi] defaults to [Int.MIN_VALUE]
 * when no signal strength was read.
 */
data class TakSent(
    val uid: String,
    val deviceKey: String,
    val at: Long,
    val lat: Double,
    val lon: Double,
    val rssi: Int = Int.MIN_VALUE,
    val note: String = "",
    val face: TakFace? = null,
    val staleMs: Long = 120_000L
)
