package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One tile of coverage, merged into view as soon as it completes. */
internal suspend operator fun PaintTouchingRingTile.invoke(tile: PathTiles.Tile) {
    withContext(Dispatchers.Main.immediate) {
        // Checked once on the main thread, so a tile from a replaced ring is dropped.
        if (flight.margin != mine) return@withContext
        tiles.value = viewModel.mergeShown(tiles.value, ticket, listOf(tile))
    }
}
