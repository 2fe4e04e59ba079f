/*
 * Loads tiles that cover a list of GPS samples. The lowest and highest latitude and longitude of
 * the samples go through PathTiles.expandToPlot, and the resulting box goes to loadBox. Disabled
 * lookup or an empty sample list yields a default Batch. Errors other than cancellation become a
 * Batch that flags FAILED for basemaps that need a key.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.GpsSample
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import java.util.concurrent.CancellationException

internal suspend fun loadSamplesOnline(
    onlineLookup: Boolean,
    samples: List<GpsSample>,
    context: Context,
    forPrint: Boolean,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    onTile: (suspend (PathTiles.Tile) -> Unit)?,
    margin: Boolean,
): PathTiles.Batch = try {
    when {
        // The empty check must come first, because minOf and maxOf throw on an empty list.
        !onlineLookup || samples.isEmpty() -> PathTiles.Batch()
        else -> {
            val (south, north, west, east) = PathTiles.expandToPlot(
                samples.minOf { it.lat },
                samples.maxOf { it.lat },
                samples.minOf { it.lon },
                samples.maxOf { it.lon },
            )
            PathTiles.loadBox(
                context,
                south,
                north,
                west,
                east,
                forPrint,
                basemap,
                mapKey,
                overlays,
                onTile,
                PlaceLookup.online(context),
                margin && !forPrint,
            )
        }
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    PathTiles.Batch(
        keyProblem = if (basemap.needsKey) MapKeyProblem.FAILED else MapKeyProblem.NONE,
    )
}
