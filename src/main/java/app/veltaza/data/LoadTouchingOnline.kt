/*
 * Loads tiles for a box in the same way as the bounds loader, but always with margin on and strict
 * off, and passes the current online state from PlaceLookup. Without online lookup it returns a
 * default Batch. Errors other than cancellation become a Batch whose key problem is FAILED only
 * when the basemap needs a key.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import java.util.concurrent.CancellationException

internal suspend fun loadTouchingOnline(
    onlineLookup: Boolean,
    context: Context,
    south: Double,
    north: Double,
    west: Double,
    east: Double,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    onTile: (suspend (PathTiles.Tile) -> Unit)?,
): PathTiles.Batch = try {
    if (!onlineLookup) {
        PathTiles.Batch()
    } else {
        val online = PlaceLookup.online(context)
        PathTiles.loadBox(
            context,
            south,
            north,
            west,
            east,
            basemap = basemap,
            mapKey = mapKey,
            overlays = overlays,
            onTile = onTile,
            online = online,
            margin = true,
            strict = false,
        )
    }
} catch (e: CancellationException) {
    // Rethrown so that cancellation still propagates.
    throw e
} catch (e: Exception) {
    PathTiles.Batch(
        keyProblem = if (basemap.needsKey) MapKeyProblem.FAILED else MapKeyProblem.NONE,
    )
}
