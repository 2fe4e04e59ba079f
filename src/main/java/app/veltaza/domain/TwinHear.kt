/*
 * Data class holding one Wi-Fi entry's ssid, bssid, signal, channel, frequency and vendor, plus an
 * optional position; securityText, vendor, lat, lon and accuracyM may be null.
 */
package app.veltaza.domain

data class TwinHear(
    val ssid: String, val bssid: String, val rssi: Int, val fresh: Boolean,
    val securityText: String?, val channel: Int, val frequencyMhz: Int,
    val vendor: String?, val lat: Double?, val lon: Double?, val accuracyM: Float?,
    val locationPaused: Boolean,
)
