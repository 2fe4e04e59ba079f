/*
 * Holds one serializable record that pairs an ssid and bssid with a coordinate, a signal strength
 * and optional descriptive fields.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * On decoding, the last four fields may be missing from the input and then take the defaults given
 * here.
 */
@Serializable
data class TwinPin(
    val uid: String,
    val ssid: String,
    val bssid: String,
    val lat: Double,
    val lon: Double,
    val rssi: Int,
    val lastSentAt: Long = 0L,
    val vendor: String? = null,
    val reasons: List<String> = emptyList(),
    val confidence: Int = 1
)
