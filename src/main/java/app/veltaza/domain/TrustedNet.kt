package app.veltaza.domain

import kotlinx.serialization.Serializable

/** A trusted network keyed by SSID, with its known APs, usual places and twin-detection state. */
@Serializable
data class TrustedNet(
    val ssid: String, val label: String = "", val trustedAt: Long,
    val learningPaused: Boolean = false,
    val travels: Boolean = false,
    val aps: List<TrustedAp> = emptyList(),
    val places: List<UsualPlace> = emptyList(),
    val ignored: List<String> = emptyList(),
    val episodes: List<TwinEpisode> = emptyList(),
    val pending: Map<String, Int> = emptyMap(),
    val learnPending: Map<String, Int> = emptyMap(),
    val pins: List<TwinPin> = emptyList(),
)
