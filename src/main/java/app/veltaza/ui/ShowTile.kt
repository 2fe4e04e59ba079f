/*
 * Moves onto the main dispatcher and hands the tile to applyTile, so each tile updates the shown
 * state as soon as it is decoded.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.ui.VeltazaViewModel.AreaTicket
import app.veltaza.ui.VeltazaViewModel.MapFlight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** Paint one decoded tile the moment it lands, ahead of the area's tile set. */
internal suspend fun VeltazaViewModel.showTile(
    tile: PathTiles.Tile,
    flight: MapFlight,
    ticket: AreaTicket,
    zoomIn: MutableStateFlow<Boolean>,
    uncovered: MutableStateFlow<Boolean>,
    tiles: MutableStateFlow<List<PathTiles.Tile>>,
) {
    // With the immediate dispatcher, the block runs at once when the caller is already on the main
    // thread, instead of being queued.
    withContext(Dispatchers.Main.immediate) {
        applyTile(
            flight, ticket, zoomIn, uncovered, tiles, tile,
        )
    }
}
