package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A signature: a named family of radios found by its [rules]. The built-in catalog ships these
 * with [builtIn] set; the user's own have it clear. Every field has a default, so a stored fleet
 * missing a newer field still reads, and a bare `Fleet()` is the blank one the editor starts from.
 */
@Serializable
data class Fleet(
    val id: String = "",
    val name: String = "",
    val kind: SignatureClass = SignatureClass.OTHER,
    val rules: List<MatchRule> = emptyList(),
    /** Hit when any one rule matches; off, every enabled rule has to. */
    val matchAny: Boolean = true,
    /** Radios of this fleet that share an address prefix (OUI) are clustered. */
    val clusterByOui: Boolean = false,
    /** Radios whose addresses run in sequence are clustered. */
    val sequentialMac: Boolean = false,
    /** Radios that must be heard together within [peerWindowSec]; 0 means 3 when clustering. */
    val minPeers: Int = 0,
    val peerWindowSec: Int = 60,
    val notes: String = "",
    /** Shown with an alert for this fleet; "" when it needs none. */
    val attentionNote: String = "",
    val builtIn: Boolean = false,
    /** How to read the vendor payload, when the fleet has a decoder. */
    val decode: FleetDecode? = null,
    /** Index into the signature palette. */
    val colorIndex: Int = 0,
)
