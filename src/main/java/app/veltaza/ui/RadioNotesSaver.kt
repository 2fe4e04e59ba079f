/*
 * Saves notes for a sighted device into the watchlist, with a label suggested from its fleet
 * names.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

private suspend fun VeltazaViewModel.saveRadioNotes(device: Sighting, notes: String) {
    val label = RadioBookmarks.suggestLabel(device, device.fleetIds.map(::fleetName))
    app.config.update { c ->
        c.copy(watchlist = RadioBookmarks.upsertNotes(c.watchlist, device.key, notes, label))
    }
}
