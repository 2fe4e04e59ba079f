package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from stored data; id and label have none, so they must always
 * be present.
 */
@Serializable
data class WatchTarget(
    val id: String,
    val fleetId: String? = null,
    val deviceKey: String? = null,
    val label: String,
    // Per-target alert channels, all on by default.
    val vibrate: Boolean = true,
    val notify: Boolean = true,
    val alert: Boolean = true,
    val observerNotes: String = "",
    // This target is the viewer's own.
    val mine: Boolean = false,
    // Muted targets stay on the watchlist.
    val mute: Boolean = false,
    // Per-target opt-in to alert when this target disappears. Default false.
    val alertOnGone: Boolean = false,
)
