/*
 * Loads tiles for a latitude/longitude box when online lookup is enabled, and otherwise returns a
 * default Batch. Any failure other than cancellation becomes a Batch whose key problem is FAILED
 * if the basemap needs a key, and NONE if it does not.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import java.util.concurrent.CancellationException

internal suspend fun loadBoundsOnline(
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
    margin: Boolean,
): PathTiles.Batch = try {
    if (!onlineLookup) {
        PathTiles.Batch()
    } else {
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
            online = PlaceLookup.online(context),
            margin = margin,
        )
    }
} catch (e: CancellationException) {
    // Cancellation is rethrown so the caller's coroutine still stops instead of getting a fallback
    // batch.
    throw e
} catch (e: Exception) {
    PathTiles.Batch(
        keyProblem = if (basemap.needsKey) MapKeyProblem.FAILED else MapKeyProblem.NONE,
    )
}
