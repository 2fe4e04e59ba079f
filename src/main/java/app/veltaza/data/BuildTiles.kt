/*
 * Builds map tiles for a list of grid cells at the same time, one IO coroutine per cell, and
 * returns the results in cell order once all of them finish. The semaphore limits how many tile
 * builds run at once. Each Ready tile goes to the optional callback as soon as it is built.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.buildTiles(
    cells: List<Pair<Int, Int>>,
    gate: Semaphore,
    onTile: (suspend (PathTiles.Tile) -> Unit)?,
    context: Context,
    basemap: MapBasemap,
    mapKey: String,
    z: Int,
    active: List<MapOverlay>,
    allowNetwork: Boolean,
): List<PathTiles.Built> = cells.map { (x, y) ->
    async(Dispatchers.IO) {
        gate.acquire()
        // The permit only covers building the tile, not the callback.
        val b =
            try {
                // Skips the build if the scope was cancelled while this coroutine waited for a
                // permit.
                ensureActive()
                PathTiles.oneTile(
                    context,
                    basemap,
                    mapKey,
                    z,
                    x,
                    y,
                    active,
                    allowNetwork,
                )
            } finally {
                gate.release()
            }
        ensureActive()
        if (b is PathTiles.Built.Ready) {
            onTile?.invoke(b.tile)
        }
        b
    }
}.awaitAll()
