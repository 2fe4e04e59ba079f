/*
 * Sets or clears the quiet mark for a sighting in the watchlist, with a label suggested from its
 * fleet names.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

suspend fun VeltazaViewModel.applyRadioQuiet(device: Sighting, on: Boolean) {
    val label = RadioBookmarks.suggestLabel(device, device.fleetIds.map(::fleetName))
    // copy keeps every other config field and swaps in the edited watchlist.
    app.config.update { it.copy(watchlist = RadioBookmarks.setQuiet(it.watchlist, device.key, on, label)) }
}
