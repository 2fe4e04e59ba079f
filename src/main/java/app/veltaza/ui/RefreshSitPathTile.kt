package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fold a tile into the live Sit path, unless the path has since been replaced, held or dragged,
 *  or already covers the same ground. */
internal suspend operator fun RefreshSitPathTile.invoke(tile: PathTiles.Tile) {
    withContext(Dispatchers.Main.immediate) {
        // Checked after reaching the main thread, so a path replaced, held or dragged meanwhile
        // ignores the tile.
        if (ticket != viewModel.sitPathTicket || viewModel.sitPathHeld || viewModel.sitPathDragging) return@withContext
        // A tile on ground already covered is skipped, so the list holds no duplicates.
        if (viewModel._pathTiles.value.none { viewModel.sameGround(it, tile) }) {
            viewModel._pathTiles.value = viewModel._pathTiles.value + tile
        }
    }
}
