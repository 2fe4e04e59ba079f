package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Delivers one downloaded tile of a batch. The tile is ignored when the
 * [flight] no longer belongs to [ticket]; otherwise [zoomIn] is cleared
 * and the tile is merged into [tiles].
 */
suspend fun applyBatchTile(
    flight: VeltazaViewModel.MapFlight,
    ticket: VeltazaViewModel.AreaTicket,
    zoomIn: MutableStateFlow<Boolean>,
    tiles: MutableStateFlow<List<PathTiles.Tile>>,
    model: VeltazaViewModel,
    tile: PathTiles.Tile,
) {
    // A tile arriving after the flight's key has moved on is dropped before touching zoomIn, so
    // stale batches leave the view unchanged.
    if (flight.key != ticket.key) return
    zoomIn.value = false
    // Read-modify-write of tiles.value; each tile is merged onto the current list, so earlier
    // tiles stay shown.
    tiles.value = model.mergeShown(tiles.value, ticket, listOf(tile))
}
