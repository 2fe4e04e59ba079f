/*
 * Draws report stops as colored pins on a fixed-height map over fetched or offline tiles. The
 * composable turns the pins into a content key and a spread in meters, and picks the first camera.
 * It lays the pins out through SitPathPlot, starts placeTiles to load tiles for the visible
 * window, and hands everything to PlaceStopsMapDetail for drawing and gestures. The camera, tiles,
 * caution flag and attempt flag live in composition state and reset when the pin key or the
 * offline source changes. The tile loader reads and writes that state through getter and setter
 * lambdas, and reads the latest layout and camera through layoutNow and viewportNow.
 */
@file:JvmName("PlaceStopsMapKt")

package app.veltaza.ui.screen

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.veltaza.data.PathTiles
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import app.veltaza.domain.PlaceReport
import app.veltaza.domain.SitPathPlot

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

private val MapHeight = 280.dp
private val MapShape = RoundedCornerShape(12.dp)

/** Pin spreads wider than this (meters) open close around the focus instead of fitting every pin. */
private const val WIDE_M = 40_000.0

private const val PIN_R = 12f
private const val PIN_RING = 2.5f
private const val DOUBLE_TAP_MS = 280L
private const val TILE_SETTLE_MS = 180L

/**
 * A fixed-height map with a colored pin at each stop, drawn over fetched or offline tiles.
 * Draws nothing without pins, and nothing online until tiles have arrived.
 */
@Composable
fun PlaceStopsMap(
    pins: List<PlaceReport.Pin>,
    focusLat: Double,
    focusLon: Double,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    modifier: Modifier = Modifier,
    offline: OfflineMapDraw? = null,
) {
    if (pins.isEmpty()) return
    val context = LocalContext.current
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 12.sp)
    val labelColor = MaterialTheme.colorScheme.onSurface
    val chipColor = MaterialTheme.colorScheme.surface
    // The key holds each pin's lat, lon and color joined by ';'. State keyed on it survives a new
    // list with the same content but resets when any pin moves or changes color.
    val key = remember(pins) { pins.joinToString(";") { "${it.lat},${it.lon},${it.color}" } }
    val spanM = remember(key) { pinSpanM(pins) }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        val w = constraints.maxWidth.toFloat()
        val h = with(density) { MapHeight.toPx() }
        // Below 40 px of width the map is skipped entirely.
        if (w < 40f) return@BoxWithConstraints

        // This view's own camera: null fits all pins. Reset per pin set.
        var viewport by remember(key) { mutableStateOf<SitPathPlot.Viewport?>(null) }

        // Once per pin set, wide spreads open framed close around the focus instead of fitting every pin.
        var touched by remember(key) { mutableStateOf(false) }
        // The flag resets with the pin key, so this check runs once per pin set and a later pan or
        // zoom is not overridden. For example, pins spread over 50,000 m exceed WIDE_M (40,000),
        // so the camera starts close around the focus instead of fitting every pin.
        if (!touched) {
            touched = true
            if (spanM > WIDE_M) viewport = closeViewport(focusLat, focusLon, w, h)
        }

        // The layout depends on the camera, so a null layout or tile window leaves the box empty
        // rather than drawing pins without a frame.
        val layout = SitPathPlot.layout(pinModel(pins), w, h, 16f, 36f, viewport) ?: return@BoxWithConstraints
        val window = layout.tileWindow() ?: return@BoxWithConstraints
        val windowKey = SitPathPlot.tileWindowKey(window)
        // An offline draw is used for tiles only when it is not missing. The offline key is
        // "online" when there is none, so switching between online, offline and a different
        // offline set clears the tiles, caution and attempt state.
        val offlineSet = offline?.takeIf { !it.missing }
        val offlineKey = offline?.let { "${it.id}:${it.rowsFlipped}:${it.missing}" } ?: "online"
        var tiles by remember(key, offlineKey) { mutableStateOf<List<PathTiles.Tile>>(emptyList()) }
        var cautionWanted by remember(key, offlineKey) { mutableStateOf(false) }
        var attempted by remember(key, offlineKey) { mutableStateOf(false) }
        // These holders are remembered without keys and overwritten on every composition. The
        // running tile effect, which captured older values, can read the current layout and camera
        // through them.
        val layoutNow = remember { mutableStateOf(layout) }
        val viewportNow = remember { mutableStateOf(viewport) }
        layoutNow.value = layout
        viewportNow.value = viewport

        // Loads tiles for the current window; restarts when the window, map settings, pins or offline draw change.
        LaunchedEffect(windowKey, basemap, mapKey, overlays, key, offlineKey) {
            // State goes in as getter and setter lambdas so the suspended loader sees and changes
            // the composable's current values instead of the copies captured at launch.
            placeTiles(
                offlineSet = offlineSet, context = context, window = window, offline = offline,
                basemap = basemap, mapKey = mapKey, overlays = overlays, viewportNow = viewportNow,
                spanM = spanM, focusLat = focusLat, focusLon = focusLon, w = w, h = h,
                tilesRef = { tiles }, setTiles = { tiles = it },
                cautionRef = { cautionWanted }, setCaution = { cautionWanted = it },
                attemptedRef = { attempted }, setAttempted = { attempted = it },
                viewportRef = { viewport }, setViewport = { viewport = it },
            )
        }

        val screen = spreadPins(layout, pins) // already-spread screen spots so close pins don't stack
        // Online, nothing is drawn until tiles have arrived.
        if (offline == null && tiles.isEmpty()) return@BoxWithConstraints
        val uriHandler = LocalUriHandler.current
        val first = tiles.firstOrNull()
        // The caution text comes from the first tile's basemap. It is null when there are no tiles
        // or that basemap has no caution key.
        val caution = first?.basemap?.cautionKey?.let(LanguageText::text)

        Surface(
            modifier = Modifier.fillMaxWidth().height(MapHeight),
            shape = MapShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 1.dp
        ) {
            PlaceStopsMapDetail(
                key = key, viewport = viewport, setViewport = { viewport = it }, spanM = spanM,
                focusLat = focusLat, focusLon = focusLon, w = w, h = h, tiles = tiles, layout = layout,
                pins = pins, screen = screen, measurer = measurer, labelStyle = labelStyle,
                labelColor = labelColor, chipColor = chipColor, first = first, caution = caution,
                uriHandler = uriHandler, offlineSet = offlineSet, layoutNow = layoutNow,
                viewportNow = viewportNow, cautionWanted = cautionWanted, attempted = attempted,
            )
        }
    }
}

private const val PIN_GAP = 18.0 // px: pins closer than this nudge apart

/**
 * Each pin becomes a stop whose id is its list index, with no track dots and zeroed totals, so the
 * layout frames only the pins.
 */
private fun pinModel(pins: List<PlaceReport.Pin>): SitPathPlot.Model = SitPathPlot.Model(
    dots = emptyList(),
    stops = pins.mapIndexed { i, pin ->
        SitPathPlot.Dot(id = i.toString(), lat = pin.lat, lon = pin.lon, time = "", night = false, current = false)
    },
    distance = 0.0, averageSpeed = 0.0, duration = "", ang = 180f,
)

private fun pinSpanM(pins: List<PlaceReport.Pin>): Double {
    // With fewer than two pins the span is zero, so a single pin never triggers the close view.
    // Otherwise the span is the distance between the bounding box's minimum and maximum corners.
    if (pins.size < 2) return 0.0
    return Geo.meters(
        pins.minOf { it.lat }, pins.minOf { it.lon },
        pins.maxOf { it.lat }, pins.maxOf { it.lon })
}

/** A close view centered on the focus, its extent stretched along the screen's longer side. */
private fun closeViewport(focusLat: Double, focusLon: Double, w: Float, h: Float): SitPathPlot.Viewport {
    // The aspect is clamped so extreme boxes don't stretch the view without limit. At 1080×735 the
    // aspect is about 1.47, giving wx ≈ 322.8 and wy = 219.6. At 300×900 the aspect of 0.33 clamps
    // to 0.4, giving wx = 219.6 and wy = 549.
    val aspect = (w / h).coerceIn(0.4f, 2.5f)
    val wx = if (aspect >= 1f) 219.6f * aspect else 219.6f
    val wy = if (aspect >= 1f) 219.6f else 219.6f / aspect
    return SitPathPlot.Viewport(focusLat, focusLon, wx, wy)
}

// Tiles to show for a fetched batch: none on a map key problem, the batch's own tiles if any, else the fallback.
internal fun placeMapTiles(batch: PathTiles.Batch, fallback: List<PathTiles.Tile>): List<PathTiles.Tile> = when {
    // A map key problem yields no tiles even when the batch carries some, and the fallback is not
    // used either.
    batch.problem != MapKeyProblem.NONE -> emptyList()
    batch.tiles.isNotEmpty() -> batch.tiles
    else -> fallback
}

/**
 * Tiles match when the basemap is equal and the west, north and east edges agree within 1e-7. The
 * south edge is not compared.
 */
internal fun samePicture(a: PathTiles.Tile, b: PathTiles.Tile): Boolean = a.basemap == b.basemap &&
        abs(a.west - b.west) < 1e-7 && abs(a.north - b.north) < 1e-7 && abs(a.east - b.east) < 1e-7

/**
 * Applies a pinch zoom about [anchor] and a pan to the camera, starting from the fit view when there is none yet.
 * Returns the camera unchanged when there is neither a usable zoom nor a pan.
 */
private fun movePlaceCamera(
    zoom: Float,
    pan: Offset,
    anchor: Offset,
    layout: SitPathPlot.Layout,
    viewport: SitPathPlot.Viewport?,
): SitPathPlot.Viewport? {
    // A zoom of 1 or a nonpositive zoom counts as no zoom. Without a pan, the existing camera,
    // possibly null, comes back untouched.
    if ((zoom == 1f || zoom <= 0f) && pan == Offset.Zero) return viewport
    var next = viewport ?: SitPathPlot.viewportOf(layout)
    // The zoom centers on the geographic point under the anchor, so that spot stays put on screen.
    // The zoom is applied before the pan, and the pan uses the current layout's meters per pixel.
    if (zoom > 0f && zoom != 1f && anchor != Offset.Unspecified) {
        val (alat, alon) = layout.unproject(anchor.x, anchor.y)
        next = next.zoomAbout(zoom, alat, alon)
    }
    if (pan != Offset.Zero) next = next.panScreen(pan.x, pan.y, layout.metersPerPx, Double.NaN)
    return next
}

/**
 * Pin screen spots, nudged apart along a widening spiral so pins at the same or near coordinates don't stack
 * into one blob. In the same order as [pins].
 */
private fun spreadPins(
    layout: SitPathPlot.Layout,
    pins: List<PlaceReport.Pin>
): List<Offset> {
    val spread = ArrayList<Offset>(pins.size)
    pins.forEach { pin ->
        val point = layout.project(pin.lat, pin.lon)
        var x = point.x
        var y = point.y
        var tries = 0
        // Only pins already placed are checked, so the first pin always sits at its true spot.
        // Each retry moves along a spiral: try 0 goes 16 px at angle 0, and try 1 goes 19 px at
        // 0.9 rad. After 8 tries the last candidate, at 37 px, is kept even if it still overlaps.
        while (tries < 8 && spread.any { hypot((it.x - x).toDouble(), (it.y - y).toDouble()) < PIN_GAP }) {
            val angle = tries * 0.9
            val distance = tries * 3f + 16f
            x = point.x + cos(angle).toFloat() * distance
            y = point.y + sin(angle).toFloat() * distance
            tries++
        }
        spread.add(Offset(x, y))
    }
    return spread
}
