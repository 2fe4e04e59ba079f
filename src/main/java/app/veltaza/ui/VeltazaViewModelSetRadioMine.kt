/*
 * Turns one radio's "mine" flag on or off in the stored watchlist, keyed by device.key, with a
 * label suggested from its fleet names.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

/** Sets or clears the operator's "mine" flag on a radio's watchlist bookmark. */
internal suspend fun VeltazaViewModel.setRadioMine(device: Sighting, on: Boolean) {
    val fleetNames = device.fleetIds.map { fleetName(it) }
    val suggestion = RadioBookmarks.suggestLabel(device, fleetNames)
    app.config.update {
        it.copy(watchlist = RadioBookmarks.setMine(it.watchlist, device.key, on, suggestion))
    }
}
