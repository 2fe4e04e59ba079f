package app.veltaza.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import app.veltaza.domain.OfflineMapRules
import app.veltaza.domain.OfflineZoom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The tiles covering a box from [offline], an imported map, or online as [PathTiles.loadBox]
 * does when it is null. [reuseCachedPlace] lets tiles missing from the cache be fetched,
 * [allowExpansion] spreads the load past the box, and [expandIfBlank] false takes the tiles a box
 * touches instead of only those it overlaps. [onTile] counts tiles as they are ready (done, of).
 */
internal suspend fun PathTiles.loadBox(
    context: Context,
    south: Double,
    north: Double,
    west: Double,
    east: Double,
    forPrint: Boolean = false,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    onTile: (Int, Int) -> Unit,
    reuseCachedPlace: Boolean,
    allowExpansion: Boolean,
    expandIfBlank: Boolean = true,
    offline: OfflineMapDraw?,
): PathTiles.Batch =
    if (offline == null) {
        loadCore(context, south, north, west, east, forPrint, basemap, mapKey, overlays, null, onTile, reuseCachedPlace, allowExpansion, expandIfBlank)
    } else {
        offlineBox(context, doubleArrayOf(south, north, west, east), forPrint, basemap, offline, expandIfBlank, null, onTile)
    }

/**
 * Reads the tiles of [box] out of an imported map: at the zoom a screen would use, within the
 * map's zoom range (past its top zoom the top tiles are enlarged). A box outside the map is
 * [PathTiles.Batch.uncovered], a map that cannot be opened [PathTiles.Batch.unreadable].
 */
internal suspend fun PathTiles.offlineBox(
    context: Context,
    box: DoubleArray,
    forPrint: Boolean,
    basemap: MapBasemap,
    offline: OfflineMapDraw,
    strict: Boolean,
    onTile: (suspend (PathTiles.Tile) -> Unit)?,
    onProgress: ((Int, Int) -> Unit)?,
): PathTiles.Batch {
    val bounds = offline.bounds()
    if (bounds != null && !bounds.covers(box[0], box[1], box[2], box[3])) return PathTiles.Batch(uncovered = true)
    val most = if (forPrint) PathTiles.PRINT_TILES else PathTiles.SCREEN_TILES
    val wanted = finest(box, 22, most, strict) ?: return PathTiles.Batch()
    val z = when (val zoom = OfflineMapRules.zoom(wanted, offline.minZoom, offline.maxZoom)) {
        OfflineZoom.ZoomIn -> return PathTiles.Batch(zoomIn = true)
        OfflineZoom.None -> return PathTiles.Batch()
        is OfflineZoom.Tiles -> zoom.z
    }
    val store = OfflineMapStore.create(context)
    if (!withContext(Dispatchers.IO) { store.canOpen(offline.id) }) return PathTiles.Batch(unreadable = true)
    val top = offline.maxZoom.coerceAtMost(z)
    val cells = cells(box, z, strict)
    val tiles = ArrayList<PathTiles.Tile>()
    for ((x, y) in cells) {
        currentCoroutineContext().ensureActive()
        val dz = z - top
        val bytes = withContext(Dispatchers.IO) { store.readTile(offline, top, x shr dz, y shr dz) } ?: continue
        val whole = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: continue
        val picture = if (dz == 0) whole else enlarged(whole, part(whole, dz, x, y))
        val (n, s, w, e) = edges(z, x, y)
        val tile = PathTiles.Tile(basemap, emptyList(), z, x, y, n, s, w, e, picture, sourceKey = offline.id, credit = offline.credit)
        tiles.add(tile)
        onProgress?.invoke(tiles.size, cells.size)
        onTile?.invoke(tile)
    }
    return PathTiles.Batch(tiles = tiles)
}

/** The [part] of [whole] drawn to a full tile. */
private fun enlarged(whole: Bitmap, part: Rect): Bitmap {
    val out = Bitmap.createBitmap(PathTiles.TILE_PX, PathTiles.TILE_PX, Bitmap.Config.ARGB_8888)
    Canvas(out).drawBitmap(whole, part, Rect(0, 0, out.width, out.height), Paint(Paint.FILTER_BITMAP_FLAG))
    return out
}
