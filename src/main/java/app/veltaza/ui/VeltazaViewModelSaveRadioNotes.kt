/*
 * Resolves the radio's fleet IDs to names, builds a suggested label from them, then writes the
 * notes into the stored watchlist.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

/**
 * Saves free-text notes on a radio's watchlist bookmark, passing the
 * suggested label built from the radio's fleet names.
 */
internal suspend fun VeltazaViewModel.saveRadioNotes(device: Sighting, notes: String) {
    val fleetNames = device.fleetIds.map { fleetName(it) }
    val suggestion = RadioBookmarks.suggestLabel(device, fleetNames)
    // Only the watchlist changes; copy keeps the other config fields.
    app.config.update {
        it.copy(watchlist = RadioBookmarks.upsertNotes(it.watchlist, device.key, notes, suggestion))
    }
}
