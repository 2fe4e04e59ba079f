/*
 * Downloads into the tile cache every basemap tile of the planned zoom that covers a box, plus the
 * matching tile of each overlay, then trims the cache directory. It stops early when offline, when
 * the key is blocked, or when planning yields no ready plan. It checks for cancellation before
 * each tile.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Caches the basemap and overlay tiles covering the given bounds, when
 * online and the basemap's key isn't blocked. Interruptible.
 */
fun CoroutineScope.prefetchTiles(
    context: Context,
    basemap: MapBasemap,
    mapKey: String?,
    south: Double,
    north: Double,
    west: Double,
    east: Double,
    overlays: Set<MapOverlay>,
) {
    // Only while online.
    if (!PlaceLookup.online(context)) return
    // Skip when the basemap's key is blocked.
    if (PathTiles.blockedKey(basemap, mapKey) != null) return
    val plan = PathTiles.planFor(south, north, west, east, basemap = basemap)
    if (plan !is PathTiles.Plan.Ready) return
    val drawPlan = plan.plan
    val overlayList = MapOverlay.ordered(overlays)
    for ((x, y) in drawPlan.tiles) {
        // Throws CancellationException if the scope was cancelled, so a long prefetch stops
        // between tiles.
        ensureActive()
        // A failed tile is skipped.
        runCatching {
            // Only the basemap tile is fetched with mapKey; overlay tiles are fetched with a null
            // key.
            PathTiles.cacheTile(
                context,
                basemap.cacheName,
                basemap,
                drawPlan.z,
                x,
                y,
                mapKey,
            )
        }
        for (overlay in overlayList) {
            ensureActive()
            // overlaySource maps this basemap tile into the overlay's own min and max zoom range.
            // A null result skips that overlay for this tile.
            val source =
                PathTiles.overlaySource(
                    drawPlan.z,
                    x,
                    y,
                    overlay.basemap.maxZoom,
                    overlay.basemap.minZoom,
                ) ?: continue
            runCatching {
                PathTiles.cacheTile(
                    context,
                    overlay.basemap.cacheName,
                    overlay.basemap,
                    source.z,
                    source.x,
                    source.y,
                    null,
                )
            }
        }
    }
    // Trim the tile cache afterwards.
    runCatching { PathTiles.trimTileFiles(File(context.filesDir, "map-tiles")) }
}
