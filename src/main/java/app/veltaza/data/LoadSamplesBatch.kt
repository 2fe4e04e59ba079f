/*
 * Turns a run's GPS samples into a map tile batch. It takes the samples' min and max latitude and
 * longitude, expands that box to the plot shape, and passes it to PathTiles.loadBox. The
 * cache-reuse and expansion flags come from the offline drawing, print mode and margin. Any
 * failure other than cancellation becomes an empty batch that carries a key problem.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.GpsSample
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import java.util.concurrent.CancellationException

/**
 * Loads the tile batch covering the bounds of a run's samples.
 */
internal suspend fun loadSamplesBatch(
    offline: OfflineMapDraw?,
    onlineLookup: Boolean,
    samples: List<GpsSample>,
    context: Context,
    forPrint: Boolean,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    onTile: (Int, Int) -> Unit,
    margin: Boolean,
): PathTiles.Batch = try {
    // && binds tighter than ||, so an empty sample list gives an empty batch even when an offline
    // drawing exists.
    when {
        // Nothing offline and no online lookup, or nothing to frame:
        // an empty batch.
        offline == null && !onlineLookup || samples.isEmpty() -> PathTiles.Batch()
        else -> {
            // The samples' own bounds, expanded to the plot shape.
            val box = PathTiles.expandToPlot(
                samples.minOf { it.lat },
                samples.maxOf { it.lat },
                samples.minOf { it.lon },
                samples.maxOf { it.lon },
            )
            // box holds south, north, west and east in that order, which matches the order loadBox
            // takes them in.
            PathTiles.loadBox(
                context,
                box[0],
                box[1],
                box[2],
                box[3],
                forPrint,
                basemap,
                mapKey,
                overlays,
                onTile,
                reuseCachedPlace = offline == null && PlaceLookup.online(context),
                // Never for a print.
                allowExpansion = margin && !forPrint && offline == null,
                offline = offline,
            )
        }
    }
} catch (e: CancellationException) {
    // Rethrown so that coroutine cancellation is not turned into an empty batch by the general
    // catch below.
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
