/*
 * Follows the same path as the mute setter, but through RadioBookmarks.setQuiet: fleet names feed
 * a suggested label, then the config's watchlist is replaced for device.key.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

/** Sets or clears the quiet flag on a radio's watchlist bookmark. */
internal suspend fun VeltazaViewModel.setRadioQuiet(device: Sighting, on: Boolean) {
    val fleetNames = device.fleetIds.map { fleetName(it) }
    val suggestion = RadioBookmarks.suggestLabel(device, fleetNames)
    app.config.update {
        it.copy(watchlist = RadioBookmarks.setQuiet(it.watchlist, device.key, on, suggestion))
    }
}
