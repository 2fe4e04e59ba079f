/*
 * Draws one path map in Compose and routes touch input on it. Each composition the projected frame
 * is built from the model, or taken from a one-slot cache when nothing that shapes it has changed.
 * A SideEffect then copies the frame, the camera marks and the tile map into states the draw pass
 * reads, so a later write repaints without rebuilding. The pointer handler is restarted only when
 * the map switches between movable and fixed, so it reads the layout, callbacks and course through
 * refs that every composition refreshes. Credits, a footer and a zoom-in hint are laid over the
 * canvas.
 */
package app.veltaza.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.data.PathTiles
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.GpsSample
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapCameraMarks
import app.veltaza.domain.SitPathPlot
import kotlin.math.hypot

/**
 * The map of a path: the [tiles] under it, the phone's track, the radios heard with a place (a tap
 * on one hands its key to [onTapRadio]), the other tracks and marks of the [model], and the known
 * cameras while [showCameras]. Fitted to the model until the user drags it ([editable] maps and
 * those given [onViewport]); a double tap fits it again. [onTileWindow] gets the box the map shows
 * once it settles, [onTileWindowLive] each box while a finger drags it.
 */
@Composable
fun SitPathCanvas(
    model: SitPathPlot.Model,
    tiles: List<PathTiles.Tile>,
    height: Dp,
    modifier: Modifier = Modifier,
    onTapRadio: ((String) -> Unit)? = null,
    editable: Boolean = true,
    viewport: SitPathPlot.Viewport? = null,
    onViewport: ((SitPathPlot.Viewport?) -> Unit)? = null,
    footer: String? = null,
    zoomIn: Boolean = false,
    showCameras: Boolean = false,
    cameras: FlockIndex? = null,
    flockRevision: Int = 0,
    shownMapCameras: MapCameraMarks = MapCameraMarks.VIEW,
    onRefreshTiles: (() -> Unit)? = null,
    refreshSelectCameras: Boolean = false,
    onTileWindow: ((DoubleArray) -> Unit)? = null,
    onTileWindowLive: ((DoubleArray) -> Unit)? = null,
    onMapDragging: ((Boolean) -> Unit)? = null,
    fitToPath: Boolean = true,
    compact: Boolean = false,
) {
    val density = LocalDensity.current
    val uriHandler = LocalUriHandler.current
    val measurer = rememberTextMeasurer()
    val countStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp)
    // Rebuilt only for a new model instance; the cache check at the stroked path compares it by
    // identity, so a new ground always forces a rebuild.
    val ground = remember(model) { SitPathPlot.ground(model) }
    val gesture = remember { LiveGesture() }
    // A plain one-slot array rather than state, so replacing the cached stroke never triggers
    // another composition.
    val held = remember { arrayOfNulls<StrokedPath>(1) }
    val cameraIcon = rememberVectorPainter(Icons.Outlined.Videocam)
    // Remembered so the draw callback gets the same empty index on every pass while no cameras are
    // given.
    val noCameras = remember { FlockIndex() }
    val frameState = remember { mutableStateOf<PathFrame?>(null) }
    val stampState = remember { mutableStateOf<CameraStamp?>(null) }
    val tileState = remember { mutableStateOf<Map<Triple<Int, Int, Int>, PathTiles.Tile>>(emptyMap()) }
    val viewportRef = remember { mutableStateOf(viewport) }
    // A map moves under drag and zoom when it is editable or a parent listens for viewports; any
    // other map only takes taps.
    val moves = editable || onViewport != null
    // A map handed no onViewport holds its own camera; the others show the one they are given.
    if (onViewport != null || !editable) viewportRef.value = viewport
    val view = viewportRef.value
    BoxWithConstraints(modifier.fillMaxWidth().height(height)) {
        val widthPx = constraints.maxWidth
        val heightPx = with(density) { height.roundToPx() }
        val padPx = with(density) { (if (compact) 12.dp else 20.dp).toPx() }
        // The plot box inside the padding on both sides, e.g. 360 px wide at 20 dp and density 2
        // (padPx 40) gives boxW 280.
        val boxW = (widthPx - 2 * padPx).toInt()
        val boxH = (heightPx - 2 * padPx).toInt()
        // A view with no held course passes NaN, the same value CamCourse uses for north up.
        val motion = rememberCourseMotion(view?.heldCourseDeg ?: Double.NaN, boxW.toFloat(), boxH.toFloat())
        val course = motion.target
        // 0 while fitting to the path, 1 otherwise; it is fed to the builder and also checked by
        // sameLayout, so toggling fitToPath rebuilds.
        val follow = if (fitToPath) 0f else 1f
        val minHalf = model.minHalfSpanM
        // The cached stroke is reused only when its ground is this very object, the pad is equal
        // and every input sameLayout checks matches.
        val stroked = held[0]?.takeIf {
            it.prepared.ground === ground && it.pad == padPx &&
                it.sameLayout(model.samples, model.dots, model.frameSamples, minHalf, boxW, boxH, view, course, follow)
        } ?: run {
            // With no prepared frame the whole box body returns here, so no canvas, credits,
            // footer or hint is shown.
            val prepared = buildReportsPathFrame(ground, model.samples, model.dots, model.frameSamples, minHalf, boxW, boxH, view, follow, course)
                .second ?: return@BoxWithConstraints
            val blue = Path()
            prepared.drive(PathDrive(blue))
            StrokedPath(
                prepared, blue, framedPath(prepared.layout, model.frameSamples), model.samples, model.dots, model.frameSamples,
                minHalf, boxW, boxH, view, course, follow, padPx,
            ).also { held[0] = it }
        }
        val prepared = stroked.prepared
        val layout = prepared.layout
        // Built each composition from the cached paths and the current view, so a new view object
        // yields a new frame even when the stroke is reused.
        val frame = PathFrame(prepared, stroked.blue, stroked.green, view)
        val window = outerWindow(layout, padPx)
        // The effect is keyed on this key rather than the raw array, so onTileWindow fires only
        // when the key changes; a null window fires nothing.
        val windowKey = window?.let(SitPathPlot::tileWindowKey)
        LaunchedEffect(windowKey) { if (window != null) onTileWindow?.invoke(window) }
        // The tiles are asked for again when the cameras to pick from change.
        LaunchedEffect(flockRevision, refreshSelectCameras) { if (refreshSelectCameras) onRefreshTiles?.invoke() }
        // Camera marks are computed only when cameras are shown, an index exists and the mode is
        // VIEW; in every other case the list is empty.
        val points = remember(layout, cameras, flockRevision, showCameras, shownMapCameras) {
            if (showCameras && cameras != null && shownMapCameras == MapCameraMarks.VIEW) flockMarksOn(layout, cameras) else emptyList()
        }
        val cameraStamp = remember(layout, points) { recordFlockMarks(layout, points, false, countStyle, false, measurer) }
        // associateBy keeps the last tile for a repeated (z, x, y).
        val shownTiles = remember(tiles) { tiles.associateBy { Triple(it.z, it.x, it.y) } }
        // Runs only after a composition is applied; the draw pass reads these three states, so
        // writing them here repaints with the data just composed.
        SideEffect {
            frameState.value = frame
            stampState.value = cameraStamp
            tileState.value = shownTiles
            // The map is laid out for the camera a gesture handed on, so the picture is no longer shifted.
            if (!gesture.finger) gesture.shift.clear((layout.plotLeft + layout.plotRight) / 2f, (layout.plotTop + layout.plotBottom) / 2f)
        }
        // These refs let the long-lived gesture coroutine see the newest layout, callbacks and
        // course without restarting pointerInput.
        val layoutRef = remember { mutableStateOf<SitPathPlot.Layout?>(null) }
        layoutRef.value = layout
        val onViewportRef = remember { mutableStateOf<((SitPathPlot.Viewport?) -> Unit)?>(null) }
        onViewportRef.value = onViewport
        val courseRef = remember { mutableStateOf<CamCourse?>(null) }
        courseRef.value = view?.heldCourseDeg?.let(::CamCourse)
        val onPathFingerRef = remember { mutableStateOf<((Boolean) -> Unit)?>(null) }
        onPathFingerRef.value = onMapDragging
        val onHeldTilesRef = remember { mutableStateOf<((Set<Pair<Int, Int>>?) -> Unit)?>(null) }
        // The map tiles under the moving camera are fetched each time the set of them changes.
        onHeldTilesRef.value = { cells -> if (cells != null) gesture.heldTiles?.let { onTileWindowLive?.invoke(it) } }
        // Kept across gestures and handed to the gesture tracker, so the time of a tap outlives
        // the gesture that made it.
        val lastTapMs = remember { mutableLongStateOf(0L) }
        val onToggleRef = remember { mutableStateOf<(() -> Unit)?>(null) }
        val tapRef = remember { mutableStateOf<(Offset) -> Unit>({}) }
        // Passes the nearest dot's id to onTapRadio; a tap with no dot in reach, or no callback,
        // does nothing.
        tapRef.value = { at -> hitDot(layout, model.dots, at)?.let { onTapRadio?.invoke(it.id) } }
        val slop = with(density) { 8.dp.toPx() }
        // The tile background is masked to its unsigned 32 bits, so an opaque colour, negative as
        // an Int, stays a positive ARGB Long.
        val callback = SitPathDrawCallback(
            layout, gesture, motion, points, cameras ?: noCameras, prepared.cluster, CLUSTER_COLOR, measurer, countStyle,
            LABEL_COLOR, {}, true, frame, model.tracks, model, stroked.blue, stroked.blue, prepared,
            cameraIcon, cameraStamp, showCameras, countStyle, model.marks.isNotEmpty(), model.marks, MARK_COLOR, true,
            shownTiles, MaterialTheme.colorScheme.surfaceVariant.toArgb().toLong() and 0xFFFFFFFFL, frameState, stampState, tileState,
        )
        Canvas(
            Modifier
                .fillMaxSize()
                .padding(with(density) { padPx.toDp() })
                .pointerInput(moves) {
                    if (moves) {
                        awaitEachGesture {
                            trackSitPathGestures(
                                slop, layoutRef, true, gesture, viewportRef, onViewportRef, courseRef, motion,
                                onPathFingerRef, onHeldTilesRef, lastTapMs, onToggleRef, tapRef,
                            )
                        }
                    } else {
                        // A fixed map only reports taps, which still hit-test radio dots.
                        detectTapGestures(onTap = { at -> tapRef.value(at) })
                    }
                },
            onDraw = callback,
        )
        // Credits come from the first tile alone; a link that cannot be opened is ignored by
        // runCatching instead of throwing.
        tiles.firstOrNull()?.let { first ->
            MapCreditChip(
                PathTiles.creditLines(first, false, null), PathTiles.creditLink(first, false),
                { url -> runCatching { uriHandler.openUri(url) }; Unit },
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp),
                Modifier.align(Alignment.BottomEnd).padding(6.dp),
            )
        }
        if (footer != null) {
            Text(
                footer,
                Modifier.align(Alignment.TopCenter).padding(6.dp)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.84f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The hint is shown only when the caller asks for it and no tiles came.
        if (zoomIn && tiles.isEmpty()) {
            Text(
                LanguageText.text("map.zoom.in"),
                Modifier.align(Alignment.Center).padding(16.dp)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.88f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** The path through the frame samples on [layout]; empty without two of them. */
private fun framedPath(layout: SitPathPlot.Layout, frames: List<GpsSample>): Path {
    val path = Path()
    // A single sample cannot make a line, so fewer than two gives an empty path.
    if (frames.size < 2) return path
    frames.forEachIndexed { i, s ->
        val p = layout.project(s.lat, s.lon)
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    return path
}

/** The box [layout] shows with [padPx] more on each side, as [SitPathPlot.Layout.tileWindow] gives it. */
private fun outerWindow(layout: SitPathPlot.Layout, padPx: Float): DoubleArray? {
    // Plot corners pushed out by padPx and turned into (latitude, longitude) pairs, so the tiles
    // also cover the padding.
    val corners = listOf(
        layout.unproject(-padPx, -padPx), layout.unproject(layout.width + padPx, -padPx),
        layout.unproject(-padPx, layout.height + padPx), layout.unproject(layout.width + padPx, layout.height + padPx),
    )
    // Any corner that cannot be unprojected to finite numbers gives no window, and then no tile
    // request is made.
    if (corners.any { (a, b) -> !a.isFinite() || !b.isFinite() }) return null
    // Ordered south, north, west, east; latitude is clamped to ±85 and longitude left as is, e.g.
    // corners at 10 and 12 degrees north give 10.0 and 12.0 first.
    return doubleArrayOf(
        corners.minOf { it.first }.coerceAtLeast(-85.0), corners.maxOf { it.first }.coerceAtMost(85.0),
        corners.minOf { it.second }, corners.maxOf { it.second },
    )
}

/** The radio drawn nearest [at], within a finger's reach of its dot. */
private fun hitDot(layout: SitPathPlot.Layout, dots: List<SitPathPlot.Dot>, at: Offset): SitPathPlot.Dot? =
    dots.map { it to layout.project(it.lat, it.lon) }
        .filter { (_, p) -> hypot(p.x - at.x, p.y - at.y) <= HIT_R }
        .minByOrNull { (_, p) -> hypot(p.x - at.x, p.y - at.y) }?.first

// The reach of a tap on a radio's dot, in px, and the colours of grouped radios, their counts and the marks.
private const val HIT_R = 36f
/**
 * ARGB colours as Long, the form the draw callback takes; the tile background is converted to
 * match.
 */
private const val CLUSTER_COLOR = 0xFFF59E0BL
private const val LABEL_COLOR = 0xFF1F2937L
private const val MARK_COLOR = 0xFF7C3AEDL
