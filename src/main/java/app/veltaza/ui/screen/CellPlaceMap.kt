/*
 * Draws the given places as pins over map tiles in a 200 dp box that can be pinched, panned,
 * double-tapped back to the fitted view, and tapped to open a pin. The places are filtered by
 * CellWatch.mapPlaces and laid out by SitPathPlot with the current camera, which gives a tile
 * window. Once the window stays still for a short delay, tiles for it are loaded and merged by
 * placeMapTiles, then drawn under the pins. The gesture coroutine starts only once, so it reads
 * the layout, places, camera and open callback from holders that every composition refreshes.
 */
package app.veltaza.ui.screen

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.data.PathTiles
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellWatch
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyProblem
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.component.MapCreditChip
import app.veltaza.ui.component.MapGapNote
import app.veltaza.ui.component.drawMapTiles
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.PhosphorActive
import app.veltaza.ui.theme.nightIf
import kotlin.math.abs
import kotlin.math.hypot
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The shown places as pins on a tile map. A tap on a pin opens that place;
 * a place the phone stands at is drawn larger in the phone's own colour.
 */
@Composable
fun CellPlaceMap(
  places: List<CellPlace>,
  phoneLat: Double?,
  phoneLon: Double?,
  basemap: MapBasemap,
  mapKey: String,
  overlays: Set<MapOverlay>,
  onOpen: (String) -> Unit,
  modifier: Modifier = Modifier,
  /** The offline map to draw tiles from, or null to use online tiles. */
  offline: OfflineMapDraw? = null,
  /** Told where the map sits after each layout. */
  onPlaced: (LayoutCoordinates) -> Unit = {},
  /** Called when the map leaves the screen, when offered. */
  onClose: (() -> Unit)? = null,
) {
  val ctx = LocalContext.current
  val closeNow by rememberUpdatedState(onClose)
  // The effect is keyed on Unit, so it registers once, and rememberUpdatedState lets disposal call
  // the newest onClose. It is set up before the empty check below, so it still fires when no pins
  // are shown.
  DisposableEffect(Unit) { onDispose { closeNow?.invoke() } }
  // Recomputed only when the places or the phone position change, not on every camera move.
  val shown = remember(places, phoneLat, phoneLon) { CellWatch.mapPlaces(places, phoneLat, phoneLon) }
  if (shown.isEmpty()) return
  val density = LocalDensity.current
  val nightMode = LocalNightMode.current
  val here = nightIf(PhosphorActive, nightMode)
  BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
    val widthPx = constraints.maxWidth.toFloat()
    val heightPx = with(density) { 200.dp.toPx() }
    // Too narrow a width draws nothing at all.
    if (widthPx < 40f) return@BoxWithConstraints
    // The camera; null fits the picture.
    var camera by remember { mutableStateOf<SitPathPlot.Viewport?>(null) }
    // A null camera fits every dot into the picture. A null layout leaves the box empty.
    val l = SitPathPlot.layout(
      placeModel(shown), widthPx, heightPx, 12f, 8f, camera,
    ) ?: return@BoxWithConstraints
    val win = l.tileWindow() ?: return@BoxWithConstraints
    // This key, used below, restarts the tile effect whenever the window changes.
    val winKey = SitPathPlot.tileWindowKey(win)
    // Only an offline map that is actually present draws offline tiles.
    val offlineReady = offline?.takeIf { !it.missing }
    // The tile list, zoom hint and gap note are remembered under this key, so switching offline
    // maps, or one going missing, starts them empty.
    val offlineKey =
      if (offline == null) "online" else "${offline.id}:${offline.rowsFlipped}:${offline.missing}"
    var mapTiles by remember(offlineKey) { mutableStateOf(emptyList<PathTiles.Tile>()) }
    var zoomHint by remember(offlineKey) { mutableStateOf(false) }
    var gapShown by remember(offlineKey) { mutableStateOf(false) }
    // The newest values, for the gesture handler that outlives compositions.
    val layoutNow = remember { mutableStateOf<SitPathPlot.Layout?>(null) }
    val shownNow = remember { mutableStateOf(shown) }
    val cameraNow = remember { mutableStateOf(camera) }
    val openNow = remember { mutableStateOf(onOpen) }
    layoutNow.value = l
    shownNow.value = shown
    cameraNow.value = camera
    openNow.value = onOpen
    // A change in any key cancels the running effect, including its delay. During a drag, tiles
    // therefore load only once the window has rested for TILE_SETTLE_MS.
    LaunchedEffect(winKey, basemap, mapKey, overlays, offlineKey) {
      // Let a pan or pinch come to rest before fetching for the new window.
      delay(TILE_SETTLE_MS)
      // An offline map was chosen but is missing, so nothing is loaded and no online tiles stand
      // in for it.
      if (offline != null && offlineReady == null) {
        mapTiles = emptyList()
        return@LaunchedEffect
      }
      val batch = PathTiles.load(ctx, win, basemap, mapKey, overlays, offlineReady)
      // For example, an empty batch with no problem returns the current list, so the old tiles
      // stay on screen.
      val next = placeMapTiles(batch, mapTiles)
      // Keep the drawn list when the batch shows the same picture.
      if (next.size != mapTiles.size || next.indices.any { !samePicture(next[it], mapTiles[it]) }) {
        mapTiles = next
      }
      // The hint shows only for an offline map that loaded without a problem yet had no tiles at
      // this window.
      zoomHint = offlineReady != null && batch.tiles.isEmpty() && batch.problem == MapKeyProblem.NONE
      gapShown = offlineReady != null && batch.problem != MapKeyProblem.NONE
    }
    // Online, nothing is drawn until tiles arrive. Offline, the box still shows so the zoom hint
    // or gap note can appear over it.
    if (offline == null && mapTiles.isEmpty()) return@BoxWithConstraints
    val uriHandler = LocalUriHandler.current
    val first = mapTiles.firstOrNull()
    val cautionText = first?.basemap?.cautionKey?.let { LanguageText.text(it) }
    Box(
      Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp))
        .onGloballyPositioned(onPlaced),
    ) {
      Canvas(
        Modifier.fillMaxSize()
          .pointerInput(Unit) {
            // Both detectors are launched in one scope so that pinch/pan and taps are read from
            // the same pointer stream at once.
            coroutineScope {
              launch {
                detectTransformGestures { centroid, pan, zoom, _ ->
                  val layout = layoutNow.value ?: return@detectTransformGestures
                  // cameraNow is written at once, so the next gesture event in the same drag
                  // builds on this step rather than on a stale camera that has not yet recomposed.
                  val next = movePlaceCamera(zoom, pan, centroid, layout, cameraNow.value)
                  cameraNow.value = next
                  camera = next
                }
              }
              launch {
                // Kept in the handler coroutine, so it lasts across taps for as long as the
                // pointerInput runs.
                var lastTapAt = 0L
                detectTapGestures { at ->
                  val layout = layoutNow.value ?: return@detectTapGestures
                  val now = SystemClock.uptimeMillis()
                  // A second tap soon after the first goes back to the fitted view.
                  if (now - lastTapAt <= DOUBLE_TAP_MS) {
                    lastTapAt = 0L
                    cameraNow.value = null
                    camera = null
                    return@detectTapGestures
                  }
                  lastTapAt = now
                  hitPlace(shownNow.value, layout, at)?.let { openNow.value(it) }
                }
              }
            }
          },
      ) {
        // Tiles are drawn first, so pins always sit above them.
        drawMapTiles(mapTiles, l.project, 1f)
        // A white ring under each pin; a place the phone stands at is larger
        // and takes the phone's own colour.
        for (place in shown) {
          val pt = l.project(place.lat, place.lon)
          // Pins well outside the visible picture are skipped.
          if (!l.nearPicture(pt.x, pt.y)) continue
          val inside = standingHere(place, phoneLat, phoneLon)
          val r = if (inside) HERE_R else PIN_R
          // The ring is a larger white disc under the fill: 14 px behind an 11 px pin, or 18 px
          // behind a 15 px pin.
          drawCircle(Color.White, r + PIN_RING, Offset(pt.x, pt.y))
          drawCircle(if (inside) here else Pin, r, Offset(pt.x, pt.y))
        }
      }
      if (first != null) {
        val credits = PathTiles.creditLines(first, false, cautionText)
        val creditWho = PathTiles.creditLink(first, false)
        MapCreditChip(
          credits, creditWho,
          { url -> runCatching { uriHandler.openUri(url) }; Unit },
          MaterialTheme.colorScheme.onSurface,
          MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp),
          Modifier.align(Alignment.BottomEnd).padding(6.dp),
        )
      }
      // Offline with nothing to draw at this zoom: ask to zoom in.
      if (offlineReady != null && mapTiles.isEmpty() && zoomHint) {
        Text(
          LanguageText.text("map.zoom.in"),
          Modifier.align(Alignment.Center).padding(16.dp)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.88f), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
          color = MaterialTheme.colorScheme.onSurface,
          style = MaterialTheme.typography.bodyMedium,
          textAlign = TextAlign.Center,
        )
      }
      if (offlineReady != null && mapTiles.isEmpty() && gapShown) {
        MapGapNote(
          MaterialTheme.colorScheme.onSurface,
          Modifier.align(Alignment.BottomCenter).padding(bottom = 22.dp),
        )
      }
    }
  }
}

// Fill of a place pin.
private val Pin = Color(0xFF2563EB)

// Pin radii in px.
private const val PIN_R = 11f
private const val HERE_R = 15f
private const val PIN_RING = 3f

/** How far from a pin, in px, a tap still hits it. */
private const val PIN_HIT = 36.0

/** Two taps closer than this are a double tap. */
private const val DOUBLE_TAP_MS = 280L

/** How long the tile window must stand still before tiles are fetched for it. */
private const val TILE_SETTLE_MS = 180L

/** A plot model holding one dot per place, to lay the map out. */
private fun placeModel(list: List<CellPlace>) = SitPathPlot.Model(
  emptyList(),
  list.map { SitPathPlot.Dot(it.id, it.lat, it.lon, "", false, false) },
  0.0,
  0.0,
  "",
  headingDeg = 180f,
)

/**
 * The tiles left drawn after a batch: a batch with a key problem draws
 * nothing, an empty batch keeps what is already drawn.
 */
internal fun placeMapTiles(
  batch: PathTiles.Batch,
  current: List<PathTiles.Tile>,
): List<PathTiles.Tile> = when {
  // A key problem clears the map even if the batch carried tiles.
  batch.problem != MapKeyProblem.NONE -> emptyList()
  batch.tiles.isNotEmpty() -> batch.tiles
  else -> current
}

/** Whether two tiles show the same basemap over the same ground. */
internal fun samePicture(a: PathTiles.Tile, b: PathTiles.Tile): Boolean =
  a.basemap == b.basemap &&
    abs(a.west - b.west) < 1e-7 &&
    abs(a.north - b.north) < 1e-7 &&
    abs(a.east - b.east) < 1e-7

/**
 * Applies a pinch zoom about [centroid] and a pan to the camera; a null
 * camera starts from the fit of the layout.
 */
private fun movePlaceCamera(
  zoom: Float,
  pan: Offset,
  centroid: Offset,
  layout: SitPathPlot.Layout,
  camera: SitPathPlot.Viewport?,
): SitPathPlot.Viewport? {
  // A pure no-op gesture returns the camera unchanged, so a null camera stays null and the view
  // stays fitted.
  if ((zoom == 1f || zoom <= 0f) && pan == Offset.Zero) return camera
  // The first real gesture starts from the fitted viewport, so the view does not jump.
  var next = camera ?: SitPathPlot.viewportOf(layout)
  if (zoom > 0f && zoom != 1f && centroid != Offset.Unspecified) {
    // The centroid is unprojected through the layout before zooming, so the ground under the
    // fingers stays under them.
    val (lat, lon) = layout.unproject(centroid.x, centroid.y)
    next = next.zoomAbout(zoom, lat, lon)
  }
  // The pan in screen pixels is turned into ground distance with the layout's meters per pixel.
  return if (pan != Offset.Zero) next.panScreen(pan.x, pan.y, layout.metersPerPx, Double.NaN) else next
}

/** The pin under a pixel, for tapping the map to open it. */
private fun hitPlace(
  list: List<CellPlace>,
  layout: SitPathPlot.Layout,
  point: Offset,
): String? = list
  .minByOrNull {
    // The pin nearest the tap is chosen by pixel distance. An empty list yields null.
    val p = layout.project(it.lat, it.lon)
    hypot((p.x - point.x).toDouble(), (p.y - point.y).toDouble())
  }
  ?.let { p ->
    val xy = layout.project(p.lat, p.lon)
    // Only that nearest pin is tested against PIN_HIT: at 30 px it opens, at 40 px the tap hits
    // nothing.
    if (hypot((xy.x - point.x).toDouble(), (xy.y - point.y).toDouble()) <= PIN_HIT) p.id else null
  }

/** Whether the phone stands within 300 m of the place. */
private fun standingHere(place: CellPlace, lat: Double?, lon: Double?): Boolean =
  lat != null &&
    lon != null &&
    lat.isFinite() &&
    lon.isFinite() &&
    place.lat.isFinite() &&
    place.lon.isFinite() &&
    Geo.meters(lat, lon, place.lat, place.lon) <= 300.0
