/*
 * Appends a loaded path tile to _pathTiles on the main thread.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VeltazaViewModel.addSitPathTile(tile: PathTiles.Tile, ticket: Int) {
    // Hop to the main thread for the list write.
    withContext(Dispatchers.Main.immediate) {
        // Tiles from an older ticket, or arriving while the path is held or dragged, are dropped.
        if (ticket != sitPathTicket || sitPathHeld || sitPathDragging) return@withContext
        // A tile that sameGround matches to an existing one is not added again.
        if (_pathTiles.value.none { sameGround(it, tile) }) _pathTiles.value += tile
    }
}
