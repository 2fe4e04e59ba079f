/*
 * Draws a Compose map panel that shows a signal-strength heat field built from a GPS trail, over
 * map tiles, with the user's fix, a ring on the hottest spot, a scale bar, a colour-ramp legend, a
 * recentre button, and credit and footnote chips. HuntHeatMap builds a frame from the trail and
 * fix and prepares two SitPathPlot layouts: one on the eased course, used for painting and
 * gestures, and one on the settled course, whose tile window is published to the caller. Touch
 * gestures go through mutable-state refs into moveHuntCamera, which zooms and pans a viewport and
 * reports it through onViewport; the caller owns that viewport and passes it back in.
 * rasterHuntHeat works in local metres around the trail centroid and makes two passes over the
 * same set of strokes, first nearest distance and then weighted accumulation. It returns one
 * bitmap with its geographic bounds and hot cell.
 */
package app.veltaza.ui.component

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.data.PathTiles
import app.veltaza.domain.CameraGather
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.GpsSample
import app.veltaza.domain.HuntHeat
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapFrame
import app.veltaza.domain.PayloadLocation
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** Smallest raster cell, in ground metres. */
private const val CELL_M = 0.18

/** Longest raster side, in pixels. */
private const val MAX_HEAT_PX = 640

/** Upper bound on estimated stamp work before the grid is coarsened. */
private const val STAMP_BUDGET = 900_000L

/**
 * Colour of the user's dot, and of the accuracy ring when follow is off.
 */
private val You = Color(0xFF37D6FF)

/**
 * The viewport is held by the caller: null means the fitted frame, and non-null means a held
 * camera. Gestures and the recentre button only report new values through onViewport, so the map
 * moves only when the caller passes the value back in. The compass button, course rotation and
 * compass inset exist only when onCompass is non-null. Camera and flock marks need showFlock, a
 * loaded flock and a cameraIndex of zero or more.
 */
@Composable
fun HuntHeatMap(
    trail: List<GpsSample>,
    userLat: Double?,
    userLon: Double?,
    tiles: List<PathTiles.Tile>,
    footnote: String?,
    emptyText: String?,
    viewport: SitPathPlot.Viewport?,
    onViewport: (SitPathPlot.Viewport?) -> Unit,
    modifier: Modifier = Modifier,
    accuracyM: Double = 0.0,
    followOn: Boolean = false,
    heading: Double = Double.NaN,
    courseMode: Int = 0,
    onCompass: (() -> Unit)? = null,
    onToggle: (() -> Unit)? = null,
    showFlock: Boolean = false,
    flock: FlockIndex? = null,
    cameraIndex: Int = 0,
    onTileWindow: ((DoubleArray) -> Unit)? = null,
) {
    // The live fix, drawn as "You" when it is a valid coordinate.
    val userFix = if (PayloadLocation.validCoord(userLat, userLon)) {
        // The non-null assertions depend on validCoord having accepted both values. Only lat and
        // lon of this sample are read below.
        listOf(GpsSample(0L, userLat!!, userLon!!))
    } else {
        emptyList()
    }
    // Recomputed whenever the fix or the trail changes. The ground model below is keyed on this
    // frame's sample lists.
    val frame = remember(userLat, userLon, trail) { HuntHeat.followModel(userLat, userLon, trail) }
    val texture = MaterialTheme.colorScheme.onSurface
    val tickColor = MaterialTheme.colorScheme.onSurfaceVariant
    val panelColor = MaterialTheme.colorScheme.surface
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val uriHandler = LocalUriHandler.current
    val labelStyle = TextStyle(fontSize = 10.sp, color = tickColor)
    val night = LocalNightMode.current
    // Passed to drawFlockMarks for the labels of the marks.
    val metricStyle = TextStyle(fontSize = 9.sp, color = nightIf(Color.Black, night))
    // Camera/flock marks only when enabled and loaded; -1 means off.
    val camIndex = if (showFlock && flock != null) cameraIndex else -1
    val wantsPoints = camIndex >= 0

    // Written by onSizeChanged. It starts at zero, so the first composition has no layout and the
    // Canvas draws nothing until the box is measured.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    // Held course, else the compass heading; NaN without a compass.
    val drawnCourse = if (onCompass == null) {
        Double.NaN
    } else {
        MapFrame.drawnCourse(courseMode, viewport?.heldCourseDeg, heading)
    }
    // courseEased drives painting, gestures and the compass button. drawnCourse keys only
    // tilePrepared, so the published tile window changes when the settled course changes, not on
    // each eased value.
    val courseEased = rememberEasedCourse(drawnCourse)
    val ground = remember(frame.samples, frame.dots, frame.frameSamples) { SitPathPlot.ground(frame) }
    val minHalfSpanM = frame.minHalfSpanM
    // The painted frame follows the eased course.
    val prepared = remember(ground, boxSize, viewport, courseEased, minHalfSpanM) {
        // With either side under 8 px there is no layout. The canvas then returns early, marks
        // stay empty, and the attribution and footnote are skipped.
        if (boxSize.width < 8 || boxSize.height < 8) null
        else SitPathPlot.prepare(
            ground = ground, widthPx = boxSize.width, heightPx = boxSize.height,
            viewport = viewport, padPx = 6f, courseDeg = courseEased, minHalfSpanM = minHalfSpanM,
            fitToFrame = false,
        )
    }
    // The tile window follows the settled (uneased) course.
    val tilePrepared = remember(ground, boxSize, viewport, drawnCourse, minHalfSpanM) {
        if (boxSize.width < 8 || boxSize.height < 8) null
        else SitPathPlot.prepare(
            ground = ground, widthPx = boxSize.width, heightPx = boxSize.height,
            viewport = viewport, padPx = 6f, courseDeg = drawnCourse, minHalfSpanM = minHalfSpanM,
            fitToFrame = false,
        )
    }
    val layout = prepared?.layout
    val tileLayout = tilePrepared?.layout
    // Publish the tile window the settled frame shows.
    val onTileWindowRef = remember { mutableStateOf(onTileWindow) }
    onTileWindowRef.value = onTileWindow
    LaunchedEffect(tileLayout) {
        tileLayout?.tileWindow()?.let { onTileWindowRef.value?.invoke(it) }
    }
    // The camera/flock marks are rebuilt per painted frame, reusing the previous gathering
    // while the flock set is unchanged.
    val gatherCache = remember { arrayOfNulls<CameraGather>(1) }
    val cachedFlock = remember { arrayOfNulls<FlockIndex>(1) }
    val marks = remember(layout, flock, camIndex) {
        if (camIndex < 0 || layout == null || flock == null) {
            // Both slots are cleared while marks are off, so re-enabling them starts a fresh
            // gathering.
            gatherCache[0] = null
            cachedFlock[0] = null
            emptyList()
        } else {
            val (next, gathered) = cameraMarksFor(
                layout, flock, if (cachedFlock[0] === flock) gatherCache[0] else null,
            )
            gatherCache[0] = next
            cachedFlock[0] = flock
            gathered
        }
    }
    // The heat is rasterised in ground metres, independent of the viewport, so it is keyed on
    // `trail` alone.
    val heat = remember(trail) { rasterHuntHeat(trail) }
    // The gesture handler reads these refs, so it never has to restart.
    val gLayout = remember { mutableStateOf(layout) }
    val gViewport = remember { mutableStateOf(viewport) }
    val gOnViewport = remember { mutableStateOf(onViewport) }
    val gCourse = remember { mutableStateOf(Double.NaN) }
    gLayout.value = layout
    gViewport.value = viewport
    gOnViewport.value = onViewport
    gCourse.value = courseEased
    // A quick double tap toggles Hold and Follow.
    val gLastTapMs = remember { mutableLongStateOf(0L) }
    val gOnToggle = remember { mutableStateOf(onToggle) }
    gOnToggle.value = onToggle

    // One finger drags, two fingers pinch-zoom about their centroid.
    val gestures = Modifier.pointerInput(Unit) {
        val slop = viewConfiguration.touchSlop
        awaitEachGesture {
            // requireUnconsumed = false lets a gesture start even when another handler has already
            // consumed the down event.
            val first = awaitFirstDown(requireUnconsumed = false)
            val anchor = Offset(first.position.x, first.position.y)
            var centroid = anchor
            var moved = false
            do {
                val event = awaitPointerEvent()
                val active = event.changes.filter { it.pressed }
                // The gesture ends once no pointer is pressed, and control falls through to the
                // tap check.
                if (active.isEmpty()) break
                // The centroid is the mean position of all pressed pointers.
                val c = active.fold(Offset.Zero) { acc, ch -> acc + ch.position } /
                    active.size.toFloat()
                val pinching = active.size >= 2
                val zoom = if (pinching) event.calculateZoom() else 1f
                // While pinching, pan is the mean step of the pressed fingers. With one finger it is
                // that finger's own step.
                val pan = if (pinching) {
                    active.fold(Offset.Zero) { acc, ch -> acc + (ch.position - ch.previousPosition) } /
                        active.size.toFloat()
                } else {
                    val ch = active.first()
                    ch.position - ch.previousPosition
                }
                centroid = c
                // The gesture becomes a drag once the centroid is farther than the touch slop from
                // the first down. For example, a centroid 20 px away with an 18 px slop sets
                // moved. Pan steps before that point are discarded, so the map does not creep
                // within the slop.
                if ((c - anchor).getDistance() > slop) {
                    moved = true
                }
                // A pinch moves the camera at once, even inside the slop, and then marks the
                // gesture as moved so it cannot also count as a tap.
                if (moved || zoom != 1f) {
                    moveHuntCamera(zoom, pan, centroid, gLayout, gViewport, gOnViewport, gCourse)
                    moved = true
                }
            } while (true)
            // Only gestures that never moved count as taps. A second tap within the double-tap
            // timeout toggles and resets the stored time to zero, so a third tap starts a new
            // pair. For example, taps at t and t+200 ms with a 300 ms timeout toggle once.
            if (!moved) {
                val now = System.currentTimeMillis()
                val isDouble = now - gLastTapMs.longValue < viewConfiguration.doubleTapTimeoutMillis
                gLastTapMs.longValue = if (isDouble) 0L else now
                if (isDouble) {
                    gOnToggle.value?.invoke()
                }
            }
        }
    }
    // Legend stops at levels 0, 1/24, …, 1 are sampled from the same HuntHeat.colorArgb the raster
    // uses, so the legend matches the map. For example, i = 12 gives level 0.5.
    val stops = Array(25) { i ->
        val lvl = i / 24f
        lvl to Color(HuntHeat.colorArgb(lvl))
    }

    Box(modifier = modifier.fillMaxSize().onSizeChanged { boxSize = it }) {
        Canvas(modifier = Modifier.fillMaxSize().then(gestures)) {
            // Without a layout there is no projection, so nothing is drawn, not even the scale
            // bar.
            val l = layout ?: return@Canvas
            // Everything inside is clipped to the plot. Layers paint in order, with later ones on
            // top: tiles, flock marks, heat raster, hot-spot ring, then the user fix.
            clipRect(l.plotLeft, l.plotTop, l.plotRight, l.plotBottom) {
                drawMapTiles(tiles, l.project, 0.55f)
                if (camIndex >= 0 && flock != null) {
                    drawFlockMarks(l, flock, night, measurer, metricStyle, marks = marks)
                }
                // The heat field, one bitmap draped over the plot's projection.
                heat?.let {
                    drawMapRaster(
                        it.image, it.north, it.west, it.south, it.east, l.project,
                        quality = FilterQuality.High,
                    )
                }
                // Ring the hottest cell, else the loudest sample.
                val loudest = HuntHeat.loudest(trail)
                val hotLat = heat?.hotLat ?: loudest?.lat
                val hotLon = heat?.hotLon ?: loudest?.lon
                if (hotLat != null && hotLon != null) {
                    val p = l.project(hotLat, hotLon)
                    val centre = Offset(p.x, p.y)
                    drawCircle(
                        Color.Black.copy(alpha = 0.85f), radius = 8f, center = centre,
                        style = Stroke(width = 3.5f),
                    )
                    drawCircle(Color.White, radius = 6.2f, center = centre, style = Stroke(width = 1.8f))
                }
                if (userFix.isNotEmpty()) {
                    val p = l.project(userFix[0].lat, userFix[0].lon)
                    val centre = Offset(p.x, p.y)
                    // Accuracy ring, amber while following.
                    if (accuracyM > 0.0 && l.metersPerPx > 0f) {
                        // The ring radius in pixels is metres divided by metres per pixel. For
                        // example, 12 m at 0.5 m/px gives a 24 px ring.
                        val radius = (accuracyM / l.metersPerPx).toFloat()
                        val ring = if (followOn) Color(0xFFFFC107) else You
                        drawCircle(ring, radius = radius, center = centre, style = Stroke(width = 2.5f))
                    }
                    drawCircle(Color.White, radius = 8f, center = centre)
                    drawCircle(You, radius = 5.6f, center = centre)
                }
            }
            // Scale bar, centred along the bottom.
            val barW = (size.width - 32f) * l.scaleBarFrac
            val scaleText = if (l.scaleBarM >= 1000.0) {
                "${(l.scaleBarM / 1000).toInt()} km"
            } else {
                "${l.scaleBarM.toInt()} m"
            }
            val scaleLabel = measurer.measure(scaleText, labelStyle)
            val northLabel = measurer.measure("N", labelStyle)
            val total = barW + 8f + scaleLabel.size.width
            // The bar, an 8 px gap and the label are centred as one group, but never start left of
            // 8 px.
            val x0 = ((size.width - total) / 2f).coerceAtLeast(8f)
            val y = size.height - 16f
            val x1 = x0 + barW
            drawLine(tickColor, Offset(x0, y), Offset(x1, y), strokeWidth = 3f, cap = StrokeCap.Round)
            drawLine(tickColor, Offset(x0, y - 5f), Offset(x0, y + 5f), strokeWidth = 3f)
            drawLine(tickColor, Offset(x1, y - 5f), Offset(x1, y + 5f), strokeWidth = 3f)
            drawText(scaleLabel, topLeft = Offset(x1 + 8f, y - scaleLabel.size.height / 2f))
            // The "N" label stands in the compass button's corner only when there is no compass
            // button.
            if (onCompass == null) {
                drawText(
                    northLabel,
                    topLeft = Offset(
                        size.width - northLabel.size.width - 10f,
                        y - northLabel.size.height / 2f,
                    ),
                )
            }
        }

        // Colour ramp legend (top-left).
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .widthIn(max = 220.dp)
                .background(panelColor.copy(alpha = 0.88f), RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp, vertical = 6.dp),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().height(8.dp).background(
                    Brush.horizontalGradient(*stops), RoundedCornerShape(4.dp),
                ),
            )
            // One word per quarter of the ramp.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                LegendWord(LanguageText.text("hunt.heat.poor"), TextAlign.Start)
                LegendWord(LanguageText.text("hunt.heat.moderate"), TextAlign.Center)
                LegendWord(LanguageText.text("hunt.heat.strong"), TextAlign.Center)
                LegendWord(LanguageText.text("hunt.heat.powerful"), TextAlign.End)
            }
        }

        // While held: recentre.
        if (viewport != null) {
            TextButton(
                onClick = { onViewport(null) },
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
            ) {
                Text(LanguageText.text("hunt.recentre"))
            }
        }

        // A centred notice, shown only when emptyText has visible content.
        if (!emptyText.isNullOrBlank()) {
            Text(
                text = emptyText,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(24.dp)
                    .background(panelColor.copy(alpha = 0.88f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

        // Map attribution, bottom-right, when tiles or camera points are shown.
        val tile = tiles.firstOrNull()
        if (layout != null && boxSize.height > 0 && (tile != null || wantsPoints)) {
            val basemap = tile?.basemap
            // Aligns the chip's bottom with the plot's bottom edge, converted from pixels to dp.
            val bottomPad = with(density) { (boxSize.height - layout.plotBottom).toDp() } + 2.dp
            // Only span about half the plot so the chip stays clear of the scale bar.
            val sideW = with(density) { ((layout.plotRight - layout.plotLeft) / 2f).toDp() } - 4.dp
            val maxW = sideW.coerceAtLeast(0.dp)
            // The assertion on tile holds because basemap can only be non-null when it came from a
            // non-null tile.
            val creditLines = if (basemap != null) {
                val cautionKey = basemap.cautionKey
                basemap.shownCreditLines(
                    if (cautionKey != null) LanguageText.text(cautionKey) else null,
                    tile!!.overlays,
                    wantsPoints,
                )
            } else {
                listOf("© OpenStreetMap contributors")
            }
            // Keep the chip clear of the compass button: a single line moves left of it,
            // several lines move up above it.
            val compassInset = if (onCompass != null && creditLines.size == 1) 52.dp else 0.dp
            val endPad = with(density) { (boxSize.width - layout.plotRight).toDp() } + 2.dp + compassInset
            val liftPad = if (onCompass != null && creditLines.size > 1) 52.dp else 0.dp
            // The basemap's own link wins. Without a basemap, a fallback link is set only when
            // camera points are shown.
            val creditUrl = basemap?.creditUrl
                ?: if (wantsPoints) "https://www.openstreetmap.org/copyright" else null
            val panelBoxModifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = endPad, bottom = bottomPad + liftPad)
            MapCreditChip(
                lines = creditLines,
                url = creditUrl,
                onOpen = { runCatching { uriHandler.openUri(it) } },
                color = texture,
                textStyle = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 9.sp, lineHeight = 11.sp,
                ),
                modifier = panelBoxModifier,
                maxWidth = maxW,
            )
        }

        // Compass cycle, bottom-right.
        onCompass?.let { cycle ->
            MapCompassButton(
                heading = courseMode, bearing = courseEased, onClick = cycle,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 4.dp, bottom = 2.dp),
            )
        }

        // The footnote sits at the plot's bottom-left, is limited to half the plot width, and is
        // cut to one line with an ellipsis.
        if (!footnote.isNullOrBlank() && layout != null && boxSize.height > 0) {
            val bottomPad = with(density) { (boxSize.height - layout.plotBottom).toDp() } + 2.dp
            val leftPad = with(density) { layout.plotLeft.toDp() } + 2.dp
            val width = with(density) {
                ((layout.plotRight - layout.plotLeft) / 2f).toDp()
            } - 4.dp
            Text(
                text = footnote,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = leftPad, bottom = bottomPad)
                    .widthIn(max = width.coerceAtLeast(0.dp))
                    .background(panelColor.copy(alpha = 0.84f), RoundedCornerShape(2.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = texture,
            )
        }
    }
}

/**
 * Weight 1 in the surrounding Row gives each word an equal share, and a long word is cut with an
 * ellipsis.
 */
@Composable
private fun RowScope.LegendWord(word: String, align: TextAlign) {
    Text(
        text = word,
        modifier = Modifier.weight(1f),
        fontSize = 9.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        textAlign = align,
        lineHeight = 11.sp,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * Applies one gesture step to the held viewport: zoom about the centroid, then pan, and hand the
 * result to the caller. Starts from the current fit when nothing is held yet.
 */
internal fun moveHuntCamera(
    zoom: Float,
    pan: Offset,
    centroid: Offset,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<(SitPathPlot.Viewport?) -> Unit>,
    courseRef: MutableState<Double>,
) {
    // Gestures that arrive before any layout exists are dropped.
    val l = layoutRef.value ?: return
    // A zoom of 1, zero or below counts as no zoom. If there is no pan either, the step is dropped
    // without notifying the caller.
    if ((zoom == 1f || zoom <= 0f) && pan == Offset.Zero) return
    // The first held step starts from the current fitted view at the current eased course.
    var camera = viewportRef.value ?: SitPathPlot.viewportOf(l, courseRef.value)
    // Zooming is done about the ground point under the finger centroid, so that spot stays under
    // the fingers.
    if (zoom > 0f && zoom != 1f && centroid != Offset.Unspecified) {
        val (east, north) = l.unproject(centroid.x, centroid.y)
        camera = camera.zoomAbout(zoom, east, north, 6f)
    }
    if (pan != Offset.Zero) {
        // The pan is converted with the pre-zoom layout's metres per pixel and rotated by the
        // current course.
        camera = camera.panScreen(pan.x, pan.y, l.metersPerPx, courseRef.value)
    }
    // The ref is written immediately, so later events in the same gesture build on this camera
    // before recomposition delivers it back.
    viewportRef.value = camera
    onViewportRef.value(camera)
}

/**
 * Rasterises the trail into one bitmap. Each stroke between samples is painted as
 * a ribbon in a local metric frame about the trail centroid; lone samples paint as dots and
 * nearby non-adjacent samples are bridged.
 */
private fun rasterHuntHeat(trail: List<GpsSample>): HuntHeatField? {
    // Only samples with a non-null HuntHeat.level are used. If none remain, there is no field, and
    // the map falls back to the loudest sample for its ring.
    val samples = ArrayList<Pair<GpsSample, Float>>(trail.size)
    for (s in trail) {
        val level = HuntHeat.level(s.rssi)
        if (level != null) samples.add(s to level)
    }
    if (samples.isEmpty()) return null

    // Local metric frame (metres about the trail centroid), lon scaled by cos(lat).
    var latSum = 0.0
    var lonSum = 0.0
    for ((s, _) in samples) {
        latSum += s.lat
        lonSum += s.lon
    }
    // The origin is the centroid of the kept samples. lonScale is metres per degree of longitude
    // there, with cos floored at 0.2. For example, latitude 60 gives 0.5 × 111,320 = 55,660 m.
    // mLat is metres per degree of latitude.
    val originLat = latSum / samples.size
    val originLon = lonSum / samples.size
    val lonScale = cos(Math.toRadians(originLat)).coerceAtLeast(0.2) * 111_320.0
    val mLat = 110_540.0

    var minX = Double.POSITIVE_INFINITY
    var maxY = Double.NEGATIVE_INFINITY
    var maxX = Double.NEGATIVE_INFINITY
    val xs = DoubleArray(samples.size)
    val ys = DoubleArray(samples.size)
    var minY = Double.POSITIVE_INFINITY
    // x runs east and y runs north, in metres from the origin, and the loop also tracks the
    // bounding box.
    for (i in 0 until samples.size) {
        val s = samples[i].first
        val x = (s.lon - originLon) * lonScale
        val y = (s.lat - originLat) * mLat
        xs[i] = x
        ys[i] = y
        if (x < minX) minX = x
        if (x > maxX) maxX = x
        if (y < minY) minY = y
        if (y > maxY) maxY = y
    }
    // Ribbon half-width in metres; the raster is padded by it on every side.
    val blob = 6.0
    minX -= blob
    maxY += blob
    val spanX = (maxX + blob - minX).coerceAtLeast(1.0)
    val spanY = (maxY - (minY - blob)).coerceAtLeast(1.0)

    // Cell size: no finer than CELL_M, the long side capped at MAX_HEAT_PX, and coarsened
    // further if the estimated stamp work exceeds the budget.
    var cell = max(CELL_M, max(spanX, spanY) / MAX_HEAT_PX)
    val reach = ceil(blob / cell).toInt().coerceAtLeast(1)
    val stamps = samples.size.toLong() * reach * reach * 8L
    if (stamps > STAMP_BUDGET) {
        cell *= sqrt(stamps / STAMP_BUDGET.toDouble())
    }
    // Both sides are clamped to 1..MAX_HEAT_PX. The image spans cols·cell by rows·cell, which can
    // run slightly past the padded span, and the returned bounds use those products.
    val cols = ceil(spanX / cell).toInt().coerceIn(1, MAX_HEAT_PX)
    val rows = ceil(spanY / cell).toInt().coerceIn(1, MAX_HEAT_PX)

    // These are per-cell accumulators: total ribbon weight, mix weight, mix-weighted level, peak
    // weight, and distance to the nearest stroke (starting at infinity).
    val n = cols * rows
    val sumW = FloatArray(n)
    val sumHw = FloatArray(n)
    val sumHl = FloatArray(n)
    val peak = FloatArray(n)
    val minDist = FloatArray(n)
    for (i in 0 until n) {
        minDist[i] = Float.POSITIVE_INFINITY
    }

    // Samples joined to a neighbour by a stroke; the rest paint as lone dots.
    val linked = BooleanArray(samples.size)
    for (k in 1 until samples.size) {
        val g = hypot(xs[k] - xs[k - 1], ys[k] - ys[k - 1])
        if (HuntHeat.connects(g)) {
            linked[k] = true
            linked[k - 1] = true
        }
    }

    // Packs x into the high 32 bits and y into the low 32 bits. Masking y stops a negative y from
    // sign-extending over x. For example, (1, -1) packs to 0x1_FFFFFFFF.
    fun binKey(x: Int, y: Int): Long = (y.toLong() and 0xffffffffL) xor (x.toLong() shl 32)

    // Spatial hash of samples, so bridges only look at neighbouring bins.
    val bin = 12.0
    val grid = HashMap<Long, MutableList<Int>>()
    for (k in 0 until samples.size) {
        val key = binKey(floor(xs[k] / bin).toInt(), floor(ys[k] / bin).toInt())
        grid.getOrPut(key) { ArrayList() }.add(k)
    }

    // Visits every raster cell within the ribbon around one stroke.
    fun visit(
        sx: Double, sy: Double, ra: Float, ex: Double, ey: Double, rb: Float,
        cellHit: (Int, Float, Double, Float) -> Unit,
    ) {
        // Only cells inside the stroke's bounding box, widened by blob and clamped to the grid,
        // are tested. Each cell centre is projected onto the segment with t clamped to 0..1, and
        // its distance to that closest point sets the weight. A segment shorter than 0.01 m uses t
        // = 0, which paints a round dot. The level along the stroke comes from alongLevel at t.
        val dx = ex - sx
        val dy = ey - sy
        val len2 = dx * dx + dy * dy
        val c0 = ((min(sx, ex) - blob - minX) / cell).toInt().coerceIn(0, cols - 1)
        val c1 = ((max(sx, ex) + blob - minX) / cell).toInt().coerceIn(0, cols - 1)
        val r0 = ((maxY - (max(sy, ey) + blob)) / cell).toInt().coerceIn(0, rows - 1)
        val r1 = ((maxY - (min(sy, ey) - blob)) / cell).toInt().coerceIn(0, rows - 1)
        for (r in r0..r1) {
            // These are cell-centre coordinates: row r sits half a cell below maxY − r·cell, and
            // column c half a cell right of minX + c·cell.
            val py = maxY - (r + 0.5) * cell
            val rowBase = r * cols
            for (c in c0..c1) {
                val px = minX + (c + 0.5) * cell
                val t = (if (len2 < 0.0001) 0.0 else ((px - sx) * dx + (py - sy) * dy) / len2)
                    .coerceIn(0.0, 1.0)
                val dist = hypot(px - (t * dx + sx), py - (sy + t * dy))
                val weight = HuntHeat.ribbonWeight(dist)
                if (!(weight <= 0f)) {
                    cellHit(rowBase + c, weight, dist, HuntHeat.alongLevel(ra, rb, t))
                }
            }
        }
    }

    // First pass: each cell's distance to the nearest stroke.
    fun nearest(sx: Double, sy: Double, ra: Float, ex: Double, ey: Double, rb: Float) {
        // This is the first pass. It records, for every cell, the least distance to any stroke.
        visit(sx, sy, ra, ex, ey, rb) { i, _, dist, _ ->
            if (dist < minDist[i]) minDist[i] = dist.toFloat()
        }
    }

    // Second pass: accumulate weight and level, shaded by distance beyond the nearest stroke.
    fun paint(sx: Double, sy: Double, ra: Float, ex: Double, ey: Double, rb: Float) {
        // The mix weight uses only the distance beyond the cell's nearest stroke, so the closest
        // stroke dominates the colour. That is why every stroke must finish the first pass before
        // any paint runs.
        visit(sx, sy, ra, ex, ey, rb) { i, weight, dist, level ->
            val mix = HuntHeat.mixWeight(HuntHeat.shadeWeight((dist - minDist[i]).coerceAtLeast(0.0)), level)
            sumW[i] += weight
            sumHw[i] += mix
            sumHl[i] += mix * level
            if (weight > peak[i]) peak[i] = weight
        }
    }

    // Each call yields the same strokes in the same order: joined neighbours, then lone dots, then
    // bridges. Both passes therefore see an identical set.
    fun eachStroke(visitStroke: (Double, Double, Float, Double, Double, Float) -> Unit) {
        // Consecutive samples close enough to join.
        for (k in 1 until samples.size) {
            val g = hypot(xs[k] - xs[k - 1], ys[k] - ys[k - 1])
            if (HuntHeat.connects(g)) {
                visitStroke(xs[k - 1], ys[k - 1], samples[k - 1].second, xs[k], ys[k], samples[k].second)
            }
        }
        // Lone samples paint as a dot.
        for (j in 0 until samples.size) {
            if (!linked[j]) {
                val level = samples[j].second
                visitStroke(xs[j], ys[j], level, xs[j], ys[j], level)
            }
        }
        // Bridges between nearby samples that are not already joined.
        for (k0 in 0 until samples.size) {
            val cx = floor(xs[k0] / bin).toInt()
            val cy = floor(ys[k0] / bin).toInt()
            for (dy in -1..1) for (dx in -1..1) {
                val list = grid[binKey(cx + dx, cy + dy)] ?: continue
                for (l in list) {
                    if (l > k0) {
                        val g = hypot(xs[l] - xs[k0], ys[l] - ys[k0])
                        if (HuntHeat.bridges(g) && (l != k0 + 1 || !HuntHeat.connects(g))) {
                            visitStroke(xs[k0], ys[k0], samples[k0].second, xs[l], ys[l], samples[l].second)
                        }
                    }
                }
            }
        }
    }
    // The order matters: the nearest pass must fill minDist before paint reads it.
    eachStroke(::nearest)
    eachStroke(::paint)

    // Colour each cell by its mixed level; alpha follows the peak ribbon weight.
    val pixels = IntArray(n)
    for (i in 0 until n) {
        // Cells with little total weight or a low peak stay transparent.
        if (sumW[i] < 0.02f) continue
        val p = peak[i]
        if (p < 0.04f) continue
        // Alpha tops out at 208 of 255. Example: peak 0.5 gives alpha 104, and the colour channels
        // are left as they are.
        val alpha = (p * 208f).toInt().coerceIn(0, 208)
        if (alpha == 0) continue
        val hw = sumHw[i]
        // The level is the mean of the stroke levels, weighted by mix. It is 0 when the mix weight
        // is negligible.
        val level = if (hw > 0.0001f) sumHl[i] / hw else 0f
        val argb = HuntHeat.colorArgb(level)
        // Only the RGB channels of colorArgb are kept, and the alpha computed from the peak
        // replaces its own.
        pixels[i] = (alpha shl 24) or
            (((argb ushr 16) and 0xff) shl 16) or
            (((argb ushr 8) and 0xff) shl 8) or
            (argb and 0xff)
    }
    // Pixel row 0 is the north edge, which matches row 0 at maxY.
    val bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, cols, 0, 0, cols, rows)

    val widthM = cols * cell
    val heightM = rows * cell
    val hot = HuntHeat.hotSpot(sumHw, sumHl, peak, cols)
    // The hot spot is given as (column, row). The point converted here is that cell's north-west
    // corner, not its centre.
    val hotLat = if (hot != null) originLat + (maxY - hot.second.toDouble() * cell) / mLat else null
    val hotLon = if (hot != null) originLon + (minX + hot.first.toDouble() * cell) / lonScale else null

    // The bounds run from maxY and minX out to rows·cell south and cols·cell east, each converted
    // back to degrees about the origin.
    return HuntHeatField(
        image = bitmap.asImageBitmap(),
        north = originLat + maxY / mLat,
        west = originLon + minX / lonScale,
        south = originLat + (maxY - heightM) / mLat,
        east = originLon + (minX + widthM) / lonScale,
        hotLat = hotLat,
        hotLon = hotLon,
    )
}
