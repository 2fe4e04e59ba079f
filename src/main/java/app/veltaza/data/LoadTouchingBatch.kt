/*
 * Loads tiles touching a box. Unlike the bounds loader, expansion depends only on there being no
 * offline drawing, not on a margin flag, and expandIfBlank is turned off.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import java.util.concurrent.CancellationException

/**
 * Loads the tile batch touching the given bounds, allowing expansion
 * whenever no offline drawing is used.
 */
internal suspend fun loadTouchingBatch(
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
): PathTiles.Batch = try {
    when {
        // With no offline drawing and online lookup disabled there is no tile source, so an empty
        // batch is returned.
        offline == null && !onlineLookup -> PathTiles.Batch()
        else -> PathTiles.loadBox(
            context,
            south,
            north,
            west,
            east,
            basemap = basemap,
            mapKey = mapKey,
            overlays = overlays,
            onTile = onTile,
            reuseCachedPlace = offline == null && PlaceLookup.online(context),
            allowExpansion = offline == null,
            expandIfBlank = false,
            offline = offline,
        )
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // As in the other loaders, an offline drawing suppresses FAILED here, so a keyed
    // basemap is reported as a key problem only when no offline drawing is used.
    PathTiles.Batch(
        problem = when {
            // A failure with a keyed basemap and no offline drawing is reported as a key problem.
            offline == null && basemap.needsKey -> MapKeyProblem.FAILED
            else -> MapKeyProblem.NONE
        },
    )
}
