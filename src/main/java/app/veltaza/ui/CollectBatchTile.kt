package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Collects one batch tile and applies it ([applyBatchTile]) on the
 * immediate Main dispatcher.
 */
suspend fun collectBatchTile(
    flight: VeltazaViewModel.MapFlight,
    ticket: VeltazaViewModel.AreaTicket,
    zoomIn: MutableStateFlow<Boolean>,
    tiles: MutableStateFlow<List<PathTiles.Tile>>,
    model: VeltazaViewModel,
    tile: PathTiles.Tile,
) = withContext(Dispatchers.Main.immediate) { applyBatchTile(flight, ticket, zoomIn, tiles, model, tile) }
