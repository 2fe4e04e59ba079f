package app.veltaza.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.veltaza.BuildConfig
import app.veltaza.domain.FlockCredit
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKey
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.MapTileUrl
import app.veltaza.domain.OfflineMapDraw
import app.veltaza.domain.OfflineMapRules
import app.veltaza.domain.OfflineZoom
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sinh
import kotlin.math.tan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * The map tiles under a map: which web-mercator tiles of which zoom cover a box ([planFor]), and
 * the tiles themselves, read from the disk cache under files/map-tiles or fetched over HTTPS from
 * the basemap's host with the user's key where the basemap needs one ([MapTileUrl]), with the
 * selected overlays drawn over them. A box is given as south, north, west, east.
 */
object PathTiles {
    /** Side of a tile, in pixels. */
    const val TILE_PX = 256

    /** Most tiles a screen map asks for, and a printed one. */
    const val SCREEN_TILES = 24
    const val PRINT_TILES = 64

    /** The part of the box's size added on each side when a load may spread past it. */
    const val MARGIN = 0.25

    /** Tile files the disk cache keeps; the least recently used go first. */
    const val MAX_FILES = 6000

    /** Tiles fetched at once. */
    private const val PARALLEL = 4
    private const val TIMEOUT_MS = 15_000
    private const val MAX_BYTES = 2_000_000
    private const val MAX_LAT = 85.0511
    private const val MIN_BOX_M = 150.0

    /** Keys a tile host refused this run, so they are not sent again. */
    private val refused = ConcurrentHashMap.newKeySet<String>()

    /** When the cache was last trimmed; it is trimmed at most once a minute. */
    @Volatile
    private var trimmedAt = 0L

    /**
     * One drawn tile: its place ([z], [x], [y] and edges), the picture with the [overlays] drawn
     * in, and where it came from ([sourceKey]: the basemap's cache name or an offline map's id;
     * [credit]: an offline map's own credit).
     */
    data class Tile(
        val basemap: MapBasemap,
        val overlays: List<MapOverlay>,
        val z: Int,
        val x: Int,
        val y: Int,
        val north: Double,
        val south: Double,
        val west: Double,
        val east: Double,
        val bitmap: Bitmap,
        val sourceKey: String = basemap.cacheName,
        val credit: String? = null,
    )

    /**
     * What a load gave: the [tiles], what is wrong with the key if anything, whether the view is
     * too far out for the map ([zoomIn]), outside an offline map ([uncovered]) or on an offline
     * map that cannot be read ([unreadable]).
     */
    data class Batch(
        val tiles: List<Tile> = emptyList(),
        val problem: MapKeyProblem = MapKeyProblem.NONE,
        val zoomIn: Boolean = false,
        val uncovered: Boolean = false,
        val unreadable: Boolean = false,
    ) {
        constructor(keyProblem: MapKeyProblem) : this(problem = keyProblem)
    }

    /** How one tile came out. */
    sealed class Built {
        data class Ready(val tile: Tile) : Built()

        /** The source has no picture for this tile. */
        data object Blank : Built()

        /** The host refused the key. */
        data class Refused(val problem: MapKeyProblem) : Built()

        /** The tile could not be fetched or read. */
        data object Failed : Built()
    }

    /** The tiles to draw a box with: zoom [z] and the (x, y) of each. */
    data class DrawPlan(val z: Int, val tiles: List<Pair<Int, Int>>)

    sealed class Plan {
        data class Ready(val plan: DrawPlan) : Plan()

        /** The box is wider than the map draws at its lowest zoom. */
        data object ZoomIn : Plan()

        /** The box is not a usable area. */
        data object None : Plan()
    }

    /** A tile of another zoom standing in for one. */
    data class Source(val z: Int, val x: Int, val y: Int)

    /**
     * The tiles covering the box: the finest zoom of [basemap] at which they number at most
     * [SCREEN_TILES] (or [PRINT_TILES] [forPrint]). With [expand] the tiles of the box grown by
     * [MARGIN] on each side are taken at that zoom. [strict] takes only the tiles the box
     * overlaps and widens a box without area to [MIN_BOX_M]; otherwise the tiles its edges touch
     * are taken as well.
     */
    fun planFor(
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        basemap: MapBasemap,
        forPrint: Boolean = false,
        strict: Boolean = true,
        expand: Boolean = false,
    ): Plan {
        if (listOf(south, north, west, east).any { !it.isFinite() } || north < south || east < west) return Plan.None
        var box = doubleArrayOf(south, north, west, east)
        if (strict && (north - south < 1e-9 || east - west < 1e-9)) box = grown(box, MIN_BOX_M)
        val most = if (forPrint) PRINT_TILES else SCREEN_TILES
        val z = finest(box, basemap.maxZoom, most, strict) ?: return Plan.None
        if (z < basemap.minZoom) return Plan.ZoomIn
        if (expand) {
            val h = (box[1] - box[0]) * MARGIN
            val w = (box[3] - box[2]) * MARGIN
            val wide = cells(doubleArrayOf(box[0] - h, box[1] + h, box[2] - w, box[3] + w), z, strict)
            if (wide.size <= most * 3) return Plan.Ready(DrawPlan(z, wide))
        }
        return Plan.Ready(DrawPlan(z, cells(box, z, strict)))
    }

    /**
     * The box of a path grown to a plot's shape: a 10 % margin, at least [MIN_BOX_M] across, and
     * its shorter side (in metres) widened to match the longer. Returns south, north, west, east.
     */
    fun expandToPlot(south: Double, north: Double, west: Double, east: Double): DoubleArray {
        val k = cos(Math.toRadians((south + north) / 2.0)).coerceAtLeast(0.01)
        val hM = (north - south) * 110_540.0
        val wM = (east - west) * 111_320.0 * k
        val side = max(max(hM, wM) * 1.2, MIN_BOX_M)
        val lat = (south + north) / 2.0
        val lon = (west + east) / 2.0
        val dLat = side / 2.0 / 110_540.0
        val dLon = side / 2.0 / (111_320.0 * k)
        return doubleArrayOf(lat - dLat, lat + dLat, lon - dLon, lon + dLon)
    }

    /**
     * The tiles touching the box, loaded as [loadTouchingOnline] does: with a margin, from the
     * network only while [onlineLookup] is on; each tile goes to [onUpdate] as it arrives.
     */
    suspend fun loadTouching(
        context: Context,
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        onlineLookup: Boolean,
        basemap: MapBasemap,
        mapKey: String,
        overlays: Set<MapOverlay>,
        onUpdate: (suspend (Tile) -> Unit)? = null,
    ): Batch = loadTouchingOnline(onlineLookup, context, south, north, west, east, basemap, mapKey, overlays, onUpdate)

    /**
     * The tiles of a map window (south, north, west, east) from [offline], an imported map, or
     * online when it is null, handing each to [onTile] as it arrives.
     */
    suspend fun load(
        context: Context,
        window: DoubleArray,
        basemap: MapBasemap,
        mapKey: String,
        overlays: Set<MapOverlay>,
        offline: OfflineMapDraw? = null,
        onTile: (suspend (Tile) -> Unit)? = null,
    ): Batch = if (offline != null) {
        offlineBox(context, window, false, basemap, offline, true, onTile, null)
    } else {
        loadCore(
            context, window[0], window[1], window[2], window[3], false, basemap, mapKey, overlays,
            onTile, null, PlaceLookup.online(context), expand = false, strict = true,
        )
    }

    /**
     * The tiles covering a box: [online] lets missing tiles be fetched, [margin] spreads the load
     * past the box, [strict] as in [planFor].
     */
    suspend fun loadBox(
        context: Context,
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        forPrint: Boolean = false,
        basemap: MapBasemap,
        mapKey: String,
        overlays: Set<MapOverlay>,
        onTile: (suspend (Tile) -> Unit)?,
        online: Boolean,
        margin: Boolean,
        strict: Boolean = true,
    ): Batch = loadCore(context, south, north, west, east, forPrint, basemap, mapKey, overlays, onTile, null, online, margin, strict)

    /**
     * The tiles covering a box from [offline], an imported map, or online as the other [loadBox]
     * does when it is null. [reuseCachedPlace] lets tiles missing from the cache be fetched,
     * [allowExpansion] spreads the load past the box, and [expandIfBlank] false takes the tiles a box
     * touches instead of only those it overlaps. [onTile] counts tiles as they are ready (done, of).
     */
    internal suspend fun loadBox(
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
    ): Batch =
        if (offline == null) {
            loadCore(context, south, north, west, east, forPrint, basemap, mapKey, overlays, null, onTile, reuseCachedPlace, allowExpansion, expandIfBlank)
        } else {
            offlineBox(context, doubleArrayOf(south, north, west, east), forPrint, basemap, offline, expandIfBlank, null, onTile)
        }

    /**
     * Reads the tiles of [box] out of an imported map: at the zoom a screen would use, within the
     * map's zoom range (past its top zoom the top tiles are enlarged). A box outside the map is
     * [Batch.uncovered], a map that cannot be opened [Batch.unreadable].
     */
    private suspend fun offlineBox(
        context: Context,
        box: DoubleArray,
        forPrint: Boolean,
        basemap: MapBasemap,
        offline: OfflineMapDraw,
        strict: Boolean,
        onTile: (suspend (Tile) -> Unit)?,
        onProgress: ((Int, Int) -> Unit)?,
    ): Batch {
        val bounds = offline.bounds()
        if (bounds != null && !bounds.covers(box[0], box[1], box[2], box[3])) return Batch(uncovered = true)
        val most = if (forPrint) PRINT_TILES else SCREEN_TILES
        val wanted = finest(box, 22, most, strict) ?: return Batch()
        val z = when (val zoom = OfflineMapRules.zoom(wanted, offline.minZoom, offline.maxZoom)) {
            OfflineZoom.ZoomIn -> return Batch(zoomIn = true)
            OfflineZoom.None -> return Batch()
            is OfflineZoom.Tiles -> zoom.z
        }
        val store = OfflineMapStore.create(context)
        if (!withContext(Dispatchers.IO) { store.canOpen(offline.id) }) return Batch(unreadable = true)
        val top = offline.maxZoom.coerceAtMost(z)
        val cells = cells(box, z, strict)
        val tiles = ArrayList<Tile>()
        for ((x, y) in cells) {
            currentCoroutineContext().ensureActive()
            val dz = z - top
            val bytes = withContext(Dispatchers.IO) { store.readTile(offline, top, x shr dz, y shr dz) } ?: continue
            val whole = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: continue
            val picture = if (dz == 0) whole else enlarged(whole, part(whole, dz, x, y))
            val (n, s, w, e) = edges(z, x, y)
            val tile = Tile(basemap, emptyList(), z, x, y, n, s, w, e, picture, sourceKey = offline.id, credit = offline.credit)
            tiles.add(tile)
            onProgress?.invoke(tiles.size, cells.size)
            onTile?.invoke(tile)
        }
        return Batch(tiles = tiles)
    }

    /** The [part] of [whole] drawn to a full tile. */
    private fun enlarged(whole: Bitmap, part: Rect): Bitmap {
        val out = Bitmap.createBitmap(TILE_PX, TILE_PX, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(whole, part, Rect(0, 0, out.width, out.height), Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    /** Saves the tiles of a box to the disk cache ahead of need, when [online]. */
    suspend fun prefetch(
        context: Context,
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        online: Boolean,
        basemap: MapBasemap,
        mapKey: String?,
        overlays: Set<MapOverlay>,
    ) {
        if (!online) return
        withContext(Dispatchers.IO) { prefetchTiles(context, basemap, mapKey, south, north, west, east, overlays) }
    }

    /** Deletes every saved map tile. */
    suspend fun clearSaved(context: Context) {
        withContext(Dispatchers.IO) { tileDir(context).deleteRecursively() }
    }

    /** Whether a tile [width] degrees wide is of the zoom whose tiles are [zoomWidth] wide. */
    fun sameTileZoom(width: Double, zoomWidth: Double): Boolean =
        zoomWidth > 0.0 && abs(width / zoomWidth - 1.0) < 0.25

    /** The credit lines shown over [tile]: an offline map's own credit, else the basemap's and its overlays'. */
    fun creditLines(tile: Tile, osmCredit: Boolean, caution: String?): List<String> =
        tile.credit?.let { listOf(it) } ?: tile.basemap.shownCreditLines(caution, tile.overlays, osmCredit)

    /** Where the credit of [tile] links to; null for an offline map. */
    fun creditLink(tile: Tile, osmCredit: Boolean): String? =
        if (tile.credit != null) null else tile.basemap.creditUrl ?: FlockCredit.URL.takeIf { osmCredit }

    /**
     * Why [basemap] cannot be fetched with [mapKey], or null when it can: no key or a malformed
     * one where a key is needed, or a key its host refused this run.
     */
    fun blockedKey(basemap: MapBasemap, mapKey: String?): MapKeyProblem? {
        if (!basemap.needsKey) return null
        return when (MapKey.verdict(mapKey.orEmpty())) {
            MapKey.Verdict.EMPTY -> MapKeyProblem.MISSING
            MapKey.Verdict.SHORT, MapKey.Verdict.DENIED -> MapKeyProblem.DENIED
            MapKey.Verdict.OK -> MapKeyProblem.REJECTED.takeIf { refusedKey(basemap, mapKey) in refused }
        }
    }

    /**
     * The tile of an overlay that draws over basemap tile [z]/[x]/[y], given the overlay's zoom
     * range: the tile itself, its parent at [maxZoom] past that, or null below [minZoom].
     */
    fun overlaySource(z: Int, x: Int, y: Int, maxZoom: Int, minZoom: Int): Source? = when {
        z < minZoom -> null
        z > maxZoom -> Source(maxZoom, x shr (z - maxZoom), y shr (z - maxZoom))
        else -> Source(z, x, y)
    }

    /**
     * Makes sure tile [z]/[x]/[y] of [basemap] is in the cache under [cacheName], fetching it
     * with [key] when missing. Throws when it cannot be fetched.
     */
    fun cacheTile(context: Context, cacheName: String, basemap: MapBasemap, z: Int, x: Int, y: Int, key: String?) {
        val file = tileFile(context, cacheName, z, x, y)
        if (file.isFile && file.length() > 0) return
        download(basemap, z, x, y, key)?.let { save(file, it) }
    }

    /** Deletes the least recently used tile files of [dir] past [MAX_FILES]. */
    fun trimTileFiles(dir: File) {
        val files = dir.walkTopDown().filter { it.isFile }.toList()
        if (files.size <= MAX_FILES) return
        files.sortedWith(TileFileAgeComparator()).take(files.size - MAX_FILES).forEach { it.delete() }
    }

    /**
     * Tile [z]/[x]/[y] of [basemap] with the [active] overlays drawn in: from the cache, else
     * fetched when [allowNetwork].
     */
    fun oneTile(
        context: Context,
        basemap: MapBasemap,
        mapKey: String,
        z: Int,
        x: Int,
        y: Int,
        active: List<MapOverlay>,
        allowNetwork: Boolean,
    ): Built {
        val base = try {
            picture(context, basemap, z, x, y, mapKey, allowNetwork) ?: return Built.Blank
        } catch (e: KeyRefused) {
            refused.add(refusedKey(basemap, mapKey))
            return Built.Refused(MapKeyProblem.REJECTED)
        } catch (e: Exception) {
            return Built.Failed
        }
        var out = base
        for (overlay in active) {
            val src = overlaySource(z, x, y, overlay.basemap.maxZoom, overlay.basemap.minZoom) ?: continue
            val top = runCatching { picture(context, overlay.basemap, src.z, src.x, src.y, null, allowNetwork) }.getOrNull() ?: continue
            if (out === base) out = base.copy(Bitmap.Config.ARGB_8888, true)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            if (overlay.multiply) paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
            Canvas(out).drawBitmap(top, part(top, z - src.z, x, y), Rect(0, 0, out.width, out.height), paint)
        }
        val (n, s, w, e) = edges(z, x, y)
        return Built.Ready(Tile(basemap, active, z, x, y, n, s, w, e, out))
    }

    /** The edges of tile [z]/[x]/[y]: north, south, west, east. */
    private fun edges(z: Int, x: Int, y: Int): DoubleArray {
        val n = (1 shl z).toDouble()
        fun lat(row: Int) = Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * row / n))))
        return doubleArrayOf(lat(y), lat(y + 1), x / n * 360.0 - 180.0, (x + 1) / n * 360.0 - 180.0)
    }

    /** The part of a tile [dz] zooms up that covers tile [x], [y]. */
    private fun part(bitmap: Bitmap, dz: Int, x: Int, y: Int): Rect {
        if (dz <= 0) return Rect(0, 0, bitmap.width, bitmap.height)
        val k = 1 shl dz
        val w = bitmap.width / k
        val h = bitmap.height / k
        val px = x % k
        val py = y % k
        return Rect(px * w, py * h, px * w + w.coerceAtLeast(1), py * h + h.coerceAtLeast(1))
    }

    /**
     * The shared load: key check, plan, then every planned tile built [PARALLEL] at a time, each
     * handed to [onTile] and counted to [onProgress] as it is ready.
     */
    private suspend fun loadCore(
        context: Context,
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        forPrint: Boolean,
        basemap: MapBasemap,
        mapKey: String,
        overlays: Set<MapOverlay>,
        onTile: (suspend (Tile) -> Unit)?,
        onProgress: ((Int, Int) -> Unit)?,
        allowNetwork: Boolean,
        expand: Boolean,
        strict: Boolean,
    ): Batch {
        blockedKey(basemap, mapKey)?.let { return Batch(problem = it) }
        val plan = when (val p = planFor(south, north, west, east, basemap, forPrint, strict, expand)) {
            is Plan.Ready -> p.plan
            Plan.ZoomIn -> return Batch(zoomIn = true)
            Plan.None -> return Batch()
        }
        val done = AtomicInteger()
        val each: suspend (Tile) -> Unit = { tile ->
            onProgress?.invoke(done.incrementAndGet(), plan.tiles.size)
            onTile?.invoke(tile)
        }
        val built = coroutineScope {
            buildTiles(plan.tiles, Semaphore(PARALLEL), each, context, basemap, mapKey, plan.z, MapOverlay.ordered(overlays), allowNetwork)
        }
        if (allowNetwork && System.currentTimeMillis() - trimmedAt > 60_000L) {
            trimmedAt = System.currentTimeMillis()
            withContext(Dispatchers.IO) { runCatching { trimTileFiles(tileDir(context)) } }
        }
        val tiles = built.filterIsInstance<Built.Ready>().map { it.tile }
        val problem = built.filterIsInstance<Built.Refused>().firstOrNull()?.problem
            ?: if (tiles.isEmpty() && basemap.needsKey && built.any { it == Built.Failed }) MapKeyProblem.FAILED else MapKeyProblem.NONE
        return Batch(tiles = tiles, problem = problem)
    }

    /** The finest zoom up to [maxZoom] at which the box takes at most [most] tiles. */
    private fun finest(box: DoubleArray, maxZoom: Int, most: Int, strict: Boolean): Int? =
        (maxZoom downTo 0).firstOrNull { cells(box, it, strict).size <= most }

    /** The tiles of zoom [z] the box covers, (x, y) row by row. */
    private fun cells(box: DoubleArray, z: Int, strict: Boolean): List<Pair<Int, Int>> {
        val n = 1 shl z
        fun col(lon: Double) = (lon + 180.0) / 360.0 * n
        fun row(lat: Double): Double {
            val r = Math.toRadians(lat.coerceIn(-MAX_LAT, MAX_LAT))
            return (1.0 - ln(tan(r) + 1.0 / cos(r)) / PI) / 2.0 * n
        }
        fun last(v: Double, first: Int) = (if (strict) ceil(v).toInt() - 1 else floor(v).toInt()).coerceAtLeast(first)
        val x0 = floor(col(box[2])).toInt().coerceIn(0, n - 1)
        val x1 = last(col(box[3]), x0).coerceIn(0, n - 1)
        val y0 = floor(row(box[1])).toInt().coerceIn(0, n - 1)
        val y1 = last(row(box[0]), y0).coerceIn(0, n - 1)
        return (y0..y1).flatMap { y -> (x0..x1).map { x -> x to y } }
    }

    /** [box] widened about its centre to at least [side] metres each way. */
    private fun grown(box: DoubleArray, side: Double): DoubleArray {
        val lat = (box[0] + box[1]) / 2.0
        val lon = (box[2] + box[3]) / 2.0
        val dLat = max((box[1] - box[0]) / 2.0, side / 2.0 / 110_540.0)
        val dLon = max((box[3] - box[2]) / 2.0, side / 2.0 / (111_320.0 * cos(Math.toRadians(lat)).coerceAtLeast(0.01)))
        return doubleArrayOf(lat - dLat, lat + dLat, lon - dLon, lon + dLon)
    }

    /** A tile's picture: from the cache, else downloaded and saved; null when the host has none. */
    private fun picture(context: Context, basemap: MapBasemap, z: Int, x: Int, y: Int, key: String?, allowNetwork: Boolean): Bitmap? {
        val file = tileFile(context, basemap.cacheName, z, x, y)
        val bytes = if (file.isFile && file.length() > 0) {
            file.setLastModified(System.currentTimeMillis())
            file.readBytes()
        } else {
            if (!allowNetwork) return null
            download(basemap, z, x, y, key)?.also { save(file, it) } ?: return null
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Fetches one tile over HTTPS, following a redirect only where [MapTileUrl.allowsRedirect]
     * lets it. Null for a tile the host does not have; throws [KeyRefused] when the host refuses
     * the key and [IOException] on any other failure.
     */
    private fun download(basemap: MapBasemap, z: Int, x: Int, y: Int, key: String?): ByteArray? {
        var url = MapTileUrl.build(basemap, z, x, y, key) ?: throw IOException("no tile url")
        repeat(4) {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.instanceFollowRedirects = false
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.setRequestProperty("User-Agent", "Veltaza/${BuildConfig.VERSION_NAME}")
                when (val code = conn.responseCode) {
                    200 -> return conn.inputStream.use { input ->
                        val bytes = input.readNBytes(MAX_BYTES + 1)
                        if (bytes.size > MAX_BYTES) throw IOException("tile too large")
                        bytes
                    }
                    204, 404 -> return null
                    401, 403 -> if (basemap.needsKey) throw KeyRefused() else throw IOException("HTTP $code")
                    301, 302, 303, 307, 308 -> {
                        val next = URI(url).resolve(conn.getHeaderField("Location") ?: throw IOException("no location")).toString()
                        if (!MapTileUrl.allowsRedirect(basemap, next, key.orEmpty())) throw IOException("redirect refused")
                        url = next
                    }
                    else -> throw IOException("HTTP $code")
                }
            } finally {
                conn.disconnect()
            }
        }
        throw IOException("too many redirects")
    }

    private fun save(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(file)) {
            file.writeBytes(bytes)
            tmp.delete()
        }
    }

    private fun tileDir(context: Context) = File(context.filesDir, "map-tiles")

    private fun tileFile(context: Context, cacheName: String, z: Int, x: Int, y: Int) =
        File(tileDir(context), "$cacheName/$z/$x/$y.tile")

    private fun refusedKey(basemap: MapBasemap, key: String?) = "${basemap.service}:${key.orEmpty()}"

    /** The host refused the key. */
    private class KeyRefused : IOException("key refused")
}
