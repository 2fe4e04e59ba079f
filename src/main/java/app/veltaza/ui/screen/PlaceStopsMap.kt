package app.veltaza.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import app.veltaza.ui.component.MapCreditChip
import app.veltaza.ui.component.drawMapTiles
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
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
import app.veltaza.domain.PlaceReport
import app.veltaza.domain.SitPathPlot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Minimap of where the planned stops stand. It reuses the shared [SitPathPlot] projection and draws the
 * deployment pins over the loaded basemap tiles.
 *
 * Renders nothing while no basemap tiles are loaded.
 */

private const val DOUBLE_TAP_MS = 280L // longest gap (ms) between two taps that still counts as a double-tap
private const val PIN_R = 12f          // pin head radius (px)
private const val PIN_RING = 2.5f      // pin ring stroke (px)
private const val PIN_GAP = 18.0       // minimum spacing (px) between pin centres before they are nudged apart
private const val TILE_SETTLE_MS = 180L // wait (ms) before loading tiles for a new tile window
private const val WIDE_M = 40_000.0    // a set of stops spread wider than this opens on a close framing instead
private val MapHeight = 280.dp
internal val MapShape = RoundedCornerShape(12.dp)

@Suppress("CyclomaticComplexMethod", "LongMethod", "ReturnCount")
@Composable
fun PlaceStopsMap(
    pins: List<PlaceReport.Pin>,
    focusLat: Double,
    focusLon: Double,
    basemap: MapBasemap,
    mapKey: String,
    overlays: Set<MapOverlay>,
    modifier: Modifier = Modifier,
) {
    if (pins.isEmpty()) return
    val context = LocalContext.current
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 12.sp)
    val labelColor = MaterialTheme.colorScheme.onSurface
    val haloColor = MaterialTheme.colorScheme.surface
    // Any change to a pin's position or colour makes a new key, which resets the camera, the
    // cached tiles and the gesture handler below.
    val key = remember(pins) { pins.joinToString(";") { "${it.lat},${it.lon},${it.color}" } }
    val spanMeters = remember(key) { pinSpanM(pins) }
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = with(density) { MapHeight.toPx() }
        if (widthPx < 40f) return@BoxWithConstraints
        // The reporter's camera; null until it is set by the wide-spread framing or a gesture.
        val viewport = remember(key) { mutableStateOf<SitPathPlot.Viewport?>(null) }
        // Set on the first composition for this pin set, so the wide-spread framing below is applied only once.
        val repositioning = remember(key) { mutableStateOf(false) }
        // Runs once per pin set, so a recomposition never overwrites a camera the reporter has
        // since moved or reset.
        if (!repositioning.value) {
            repositioning.value = true
            // Stops spread over a wide area open on a close framing around the focus stop.
            if (spanMeters > WIDE_M) viewport.value = closeViewport(focusLat, focusLon, widthPx, heightPx)
        }
        // The shared SitPathPlot projection, fed the pins as dots.
        val layout = SitPathPlot.layout(pinModel(pins), widthPx, heightPx, 16f, 36f, viewport.value)
            ?: return@BoxWithConstraints
        val window = layout.tileWindow() ?: return@BoxWithConstraints
        val windowKey = SitPathPlot.tileWindowKey(window)
        // Keyed on the pin set rather than the tile window, so the previous window's tiles stay on
        // screen while a new window loads.
        val cachedTiles = remember(key) { mutableStateOf(emptyList<PathTiles.Tile>()) }
        // Latest layout and opening framing, read by the gesture handler without restarting it.
        val gestureLayout = androidx.compose.runtime.rememberUpdatedState(layout)
        val resetFraming = androidx.compose.runtime.rememberUpdatedState {
            if (spanMeters > WIDE_M) closeViewport(focusLat, focusLon, widthPx, heightPx) else null
        }
        // Any change restarts the effect and cancels a pending delay or load, so a fast pan only
        // requests the window it stops on.
        LaunchedEffect(windowKey, basemap, mapKey, overlays, key) {
            // Lets a pan or pinch settle before the tiles under it are requested.
            delay(TILE_SETTLE_MS)
            val batch = PathTiles.load(context, window, basemap, mapKey, overlays) { tile ->
                withContext(Dispatchers.Main.immediate) {
                    // Each tile is shown as soon as it arrives, replacing any shown tile with the
                    // same basemap and bounds.
                    cachedTiles.value = cachedTiles.value.filterNot { samePicture(it, tile) } + tile
                }
            }
            // Once the batch completes, a key problem hides the map, and an empty batch keeps
            // whatever is already shown.
            cachedTiles.value = placeMapTiles(batch, cachedTiles.value)
        }
        // Pins that would land on top of one another fan out; only where they are drawn changes,
        // not their coordinates.
        val spots = spreadPins(layout, pins)
        // Nothing is drawn until at least one tile is in hand, including after a key problem has
        // cleared the list.
        val blocked = cachedTiles.value.isEmpty()
        if (blocked) {
            return@BoxWithConstraints
        }
        // The caution text comes from the basemap of the first tile only.
        val baseTile = cachedTiles.value.first()
        val issue = baseTile.basemap.cautionKey?.let { LanguageText.text(it) }
        val uriHandler = LocalUriHandler.current
        Surface(
            modifier = Modifier.fillMaxWidth().height(MapHeight),
            shape = MapShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 1.dp,
        ) {
            Box(
                Modifier.fillMaxSize().pointerInput(key) {
                    val slop = viewConfiguration.touchSlop
                    coroutineScope {
                        // Outlives a single gesture, so the gap is measured from the previous
                        // gesture's first touch.
                        var lastTap = 0L
                        awaitEachGesture {
                            // Still sees touches that a child has already consumed.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            // A second tap in quick succession brings the camera back to its opening framing.
                            if (down.uptimeMillis - lastTap < DOUBLE_TAP_MS) {
                                // Cleared so that a third quick tap starts a new pair instead of
                                // resetting again.
                                lastTap = 0L
                                viewport.value = resetFraming.value()
                                return@awaitEachGesture
                            }
                            lastTap = down.uptimeMillis
                            var travelled = 0f
                            var moving = false
                            do {
                                val event = awaitPointerEvent()
                                val zoom = event.calculateZoom()
                                val pan = event.calculatePan()
                                // Movement under the touch slop is summed first, so a slightly
                                // shaky tap does not move the camera; any pinch starts at once.
                                if (!moving) {
                                    travelled += pan.getDistance()
                                    moving = travelled > slop || zoom != 1f
                                }
                                if (moving) {
                                    viewport.value = movePlaceCamera(
                                        zoom,
                                        pan,
                                        event.calculateCentroid(useCurrent = true),
                                        gestureLayout.value,
                                        viewport.value,
                                    )
                                    // Only moved pointers are consumed, so an enclosing scroll
                                    // container does not also scroll during a pan.
                                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                                }
                            } while (event.changes.any { it.pressed })
                        }
                    }
                },
            ) {
                placeStopsMapContent(cachedTiles.value, layout, pins, spots, measurer, labelStyle, labelColor, haloColor, baseTile, issue, uriHandler)
            }
        }
    }
}

private fun pinModel(pins: List<PlaceReport.Pin>): SitPathPlot.Model {
    val pts = pins.mapIndexed { i, p -> SitPathPlot.Dot(i.toString(), p.lat, p.lon, "", false, false) }
    return SitPathPlot.Model(emptyList(), pts, 0.0, 0.0, "", headingDeg = 180f)
}

/**
 * With fewer than two pins the span is zero, so the wide-spread framing never applies.
 */
private fun pinSpanM(pins: List<PlaceReport.Pin>) = if (pins.size < 2) 0.0 else
    Geo.meters(pins.minOf { it.lat }, pins.minOf { it.lon }, pins.maxOf { it.lat }, pins.maxOf { it.lon })

// A close framing centred on the focus stop, ~440 m across the map's short side.
private fun closeViewport(focusLat: Double, focusLon: Double, widthPx: Float, heightPx: Float): SitPathPlot.Viewport {
    // The aspect is clamped to 0.4–2.5; e.g. 1000×500 px gives aspect 2 and half-extents of 439.2
    // by 219.6, keeping 219.6 on the short side.
    val aspect = (widthPx / heightPx).coerceIn(0.4f, 2.5f)
    val half = 219.6f
    return SitPathPlot.Viewport(focusLat, focusLon, if (aspect >= 1f) half * aspect else half, if (aspect >= 1f) half else half / aspect)
}

private fun spreadPins(layout: SitPathPlot.Layout, pins: List<PlaceReport.Pin>): List<Offset> {
    val placed = ArrayList<Offset>(pins.size)
    for (p in pins) {
        val c = layout.project(p.lat, p.lon)
        var x = c.x
        var y = c.y
        // Up to 8 tries on a widening spiral around the projected point: ring 0 puts the pin 16 px
        // to the right, ring 1 puts it 19 px away at 0.9 rad. Once a spot is clear, later rings
        // leave it as it is. The spot from the last ring is kept without another check.
        repeat(8) { ring ->
            if (placed.any { other -> hypot((other.x - x).toDouble(), (other.y - y).toDouble()) < PIN_GAP }) {
                val radius = 16f + ring * 3f
                val angle = ring * 0.9
                x = c.x + cos(angle).toFloat() * radius
                y = c.y + sin(angle).toFloat() * radius
            }
        }
        placed.add(Offset(x, y))
    }
    return placed
}

// Applies one pinch/pan step to the camera; an idle step leaves it as it was.
private fun movePlaceCamera(zoom: Float, pan: Offset, centroid: Offset, layout: SitPathPlot.Layout, prev: SitPathPlot.Viewport?): SitPathPlot.Viewport? {
    // A non-positive zoom counts as no zoom, and with no pan the camera stays as it was, even when
    // it is null.
    if (zoom == 1f || zoom <= 0f) {
        if (pan == Offset.Zero) return prev
    }
    // The first gesture starts from the framing the layout currently shows.
    var viewport = prev ?: SitPathPlot.viewportOf(layout)
    if (zoom > 0f && zoom != 1f && centroid != Offset.Unspecified) {
        val unproject = layout.unproject(centroid.x, centroid.y)
        viewport = viewport.zoomAbout(zoom, unproject.first, unproject.second)
    }
    if (pan != Offset.Zero) {
        viewport = viewport.panScreen(pan.x, pan.y, layout.metersPerPx, Double.NaN)
    }
    return viewport
}

/** The map itself: the tiles, a ringed pin at each spread spot, and the tiles' credit with the basemap's [issue]. */
@Composable
private fun BoxScope.placeStopsMapContent(
    tiles: List<PathTiles.Tile>,
    layout: SitPathPlot.Layout,
    pins: List<PlaceReport.Pin>,
    spots: List<Offset>,
    measurer: TextMeasurer,
    labelStyle: TextStyle,
    labelColor: Color,
    haloColor: Color,
    baseTile: PathTiles.Tile,
    issue: String?,
    uriHandler: UriHandler,
) {
    Canvas(Modifier.fillMaxSize()) {
        drawMapTiles(tiles, layout.project, 1f)
        pins.forEachIndexed { i, pin ->
            val at = spots[i]
            drawCircle(haloColor, PIN_R + PIN_RING, at)
            drawCircle(Color(pin.color.toInt()), PIN_R, at)
        }
    }
    MapCreditChip(
        PathTiles.creditLines(baseTile, false, issue), PathTiles.creditLink(baseTile, false),
        { url -> runCatching { uriHandler.openUri(url) }; Unit },
        labelColor, labelStyle, Modifier.align(Alignment.BottomEnd).padding(6.dp),
    )
}
