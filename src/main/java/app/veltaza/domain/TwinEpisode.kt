/*
 * Holds one flagged episode for a BSSID, with reasons, timing, confidence, optional location and
 * radio details, and a dismissed flag, serializable via kotlinx.serialization.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Properties with defaults are optional when decoding, so input without them still deserializes.
 */
@Serializable
data class TwinEpisode(
    val bssid: String,
    val reasons: List<String>,
    val at: Long,
    val lastHeard: Long,
    val open: Boolean,
    val confidence: Int,
    val notified: Int = -1,
    val rssi: Int = Rssi.UNMEASURED,
    val lat: Double? = null,
    val lon: Double? = null,
    val securityText: String? = null,
    val channel: Int = 0,
    val frequencyMhz: Int = 0,
    val vendor: String? = null,
    val ouiNote: Boolean = false,
    val dismissed: Boolean = false,
)
