package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A trusted access point, identified by its BSSID.
 */
@Serializable
data class TrustedAp(
    val bssid: String,
    val vendor: String? = null,
    val oui: String? = null,
    val band: String = "",
    val channel: Int = 0,
    val security: List<TrustedSecurity.Mark> = emptyList(),
    val securityText: String? = null,
    val firstSeen: Long = 0L,
    val lastSeen: Long = 0L,
    val loudestRssi: Int = Rssi.UNMEASURED,
    val loudLat: Double? = null,
    val loudLon: Double? = null,
)
