/*
 * Changes one radio's mute flag: fleet IDs become names, RadioBookmarks suggests a label, and the
 * watchlist entry for device.key is replaced in config.
 */
package app.veltaza.ui

import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting

/** Sets or clears the mute flag on a radio's watchlist bookmark. */
internal suspend fun VeltazaViewModel.setRadioMute(device: Sighting, on: Boolean) {
    val fleetNames = device.fleetIds.map { fleetName(it) }
    val suggestion = RadioBookmarks.suggestLabel(device, fleetNames)
    app.config.update {
        it.copy(watchlist = RadioBookmarks.setMute(it.watchlist, device.key, on, suggestion))
    }
}
