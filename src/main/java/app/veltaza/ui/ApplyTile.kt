/*
 * Paints a single decoded tile for the current flight, clearing the zoom-in and gap flags because
 * a tile has arrived to show.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.ui.VeltazaViewModel.AreaTicket
import app.veltaza.ui.VeltazaViewModel.MapFlight
import kotlinx.coroutines.flow.MutableStateFlow

/** Merge one freshly decoded tile into the list shown, so it paints as it arrives. */
internal fun VeltazaViewModel.applyTile(
    flight: MapFlight,
    ticket: AreaTicket,
    zoomIn: MutableStateFlow<Boolean>,
    uncovered: MutableStateFlow<Boolean>,
    tiles: MutableStateFlow<List<PathTiles.Tile>>,
    tile: PathTiles.Tile,
) {
    // A tile from an earlier ticket is dropped, so it cannot land on a newer view.
    if (flight.key != ticket.key) return
    zoomIn.value = false
    uncovered.value = false
    tiles.value = mergeShown(tiles.value, ticket, listOf(tile))
}
