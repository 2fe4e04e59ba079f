/*
 * Sets or clears the mine mark for a sighting's key in the config watchlist, labelled from its
 * fleet names.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

suspend fun VeltazaViewModel.applyRadioMine(device: Sighting, on: Boolean) {
    val label = RadioBookmarks.suggestLabel(device, device.fleetIds.map(::fleetName))
    // Only the watchlist field of the config value passed to update is replaced.
    app.config.update { it.copy(watchlist = RadioBookmarks.setMine(it.watchlist, device.key, on, label)) }
}
