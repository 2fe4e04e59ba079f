/*
 * Data class bundling a Wi-Fi ssid, bssid and label with a reasons list and at/until values.
 */
package app.veltaza.domain

data class TrustedSitLine(val ssid: String, val label: String, val bssid: String, val reasons: List<String>, val at: Long, val until: Long)
