/*
 * Carries one alert as plain data: a network's SSID and BSSID, reason strings, an integer
 * confidence and boolean flags.
 */
package app.veltaza.domain

/**
 * Being a data class, alerts with equal fields compare equal, and copy() makes variants.
 */
data class TrustedAlert(
    val ssid: String,
    val bssid: String,
    val reasons: List<String>,
    val confidence: Int,
    val ouiNote: Boolean,
    val offerLearn: Boolean,
    val offerIgnore: Boolean,
    val offerRemember: Boolean,
    val beep: Boolean,
    val voice: Boolean,
    val shade: Boolean,
)
