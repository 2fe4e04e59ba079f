package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One on-screen tile streamed in as its query returns, handed to the main thread to be painted. */
internal suspend operator fun PaintBoundsTileJob.invoke(tile: PathTiles.Tile) {
    // Tile state is only merged on the main thread; immediate skips a redispatch when already
    // there.
    withContext(Dispatchers.Main.immediate) {
        paintBoundsMerge(forPath, viewModel, key, live, tiles, keep, tile)
    }
}
