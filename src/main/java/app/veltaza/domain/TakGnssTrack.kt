package app.veltaza.domain

/**
 * One GNSS emitter's track line for TAK, keyed by [uid] and [episodeKey].
 *
 * [sentEndLat]/[sentEndLon]/[sentPin] record what was last sent; by default they
 * start at the track's start point with the pin set.
 */
data class TakGnssTrack(
    val uid: String,
    val episodeKey: Long,
    val startLat: Double,
    val startLon: Double,
    val endLat: Double,
    val endLon: Double,
    val open: Boolean,
    val lastSentAt: Long = 0L,
    val sentEndLat: Double = startLat,
    val sentEndLon: Double = startLon,
    val sentPin: Boolean = true,
)
