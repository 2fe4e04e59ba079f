/*
 * Loads tiles for a caller-given box without reframing it. It uses the same guard, flags and
 * failure mapping as the sample-based loader, but leaves print mode at loadBox's default.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import java.util.concurrent.CancellationException

/**
 * Loads the tile batch for exactly the given bounds.
 */
internal suspend fun loadBoundsBatch(
    offline: OfflineMapDraw?,
    onlineLookup: Boolean,
    context: Context,
    south: Double,
    north: Double,
    west: Double,
    east: Double,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    onTile: (Int, Int) -> Unit,
    margin: Boolean,
): PathTiles.Batch = try {
    if (offline == null && !onlineLookup) {
        PathTiles.Batch()
    } else {
        // Expansion needs both the margin flag and online drawing. Cached places are reused only
        // when drawing online and PlaceLookup reports a connection.
        PathTiles.loadBox(
            context, south, north, west, east,
            basemap = basemap, mapKey = mapKey, overlays = overlays, onTile = onTile,
            reuseCachedPlace = offline == null && PlaceLookup.online(context),
            allowExpansion = margin && offline == null,
            offline = offline,
        )
    }
} catch (e: CancellationException) {
    // Cancellation passes through. Any other exception yields an empty batch, flagged FAILED only
    // for a keyed basemap with no offline drawing.
    throw e
} catch (e: Exception) {
    PathTiles.Batch(
        problem = when {
            // A keyed basemap that failed online is reported as a key problem.
            offline == null && basemap.needsKey -> MapKeyProblem.FAILED
            else -> MapKeyProblem.NONE
        },
    )
}
