package app.veltaza.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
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
    val track = MaterialTheme.colorScheme.primary
    val ground = remember(model) { SitPathPlot.ground(model) }
    BoxWithConstraints(modifier.fillMaxWidth().height(height)) {
        val widthPx = constraints.maxWidth
        val heightPx = with(density) { height.roundToPx() }
        val padPx = with(density) { (if (compact) 12.dp else 20.dp).toPx() }
        val prepared = SitPathPlot.prepare(ground, widthPx, heightPx, viewport, padPx, fitToFrame = fitToPath) ?: return@BoxWithConstraints
        val layout = prepared.layout
        val window = layout.tileWindow()
        val windowKey = window?.let(SitPathPlot::tileWindowKey)
        LaunchedEffect(windowKey) { if (window != null) onTileWindow?.invoke(window) }
        // The tiles are asked for again when the cameras to pick from change.
        LaunchedEffect(flockRevision, refreshSelectCameras) { if (refreshSelectCameras) onRefreshTiles?.invoke() }
        val latestLayout by rememberUpdatedState(layout)
        val latestViewport by rememberUpdatedState(viewport)
        val moves = editable || onViewport != null
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(model) {
                    detectTapGestures(
                        onDoubleTap = { if (moves) onViewport?.invoke(null) },
                        onTap = { at -> hitDot(latestLayout, model.dots, at)?.let { onTapRadio?.invoke(it.id) } },
                    )
                }
                .pointerInput(model, moves) {
                    if (!moves) return@pointerInput
                    detectDragGestures(
                        onDragStart = { onMapDragging?.invoke(true) },
                        onDragEnd = { onMapDragging?.invoke(false) },
                        onDragCancel = { onMapDragging?.invoke(false) },
                    ) { change, drag ->
                        change.consume()
                        val from = latestViewport ?: SitPathPlot.viewportOf(latestLayout)
                        val next = from.panScreen(drag.x, drag.y, latestLayout.metersPerPx, latestLayout.courseDeg)
                        onViewport?.invoke(next)
                        latestLayout.tileWindow()?.let { onTileWindowLive?.invoke(it) }
                    }
                },
        ) {
            drawMapTiles(tiles, layout.project, 1f)
            val line = Path()
            prepared.drive(PathDrive(line))
            drawPath(line, track, style = Stroke(width = 4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            for (t in model.tracks) {
                val pts = t.samples.map { layout.project(it.lat, it.lon) }
                val color = Color(t.color.toInt())
                for (i in 1 until pts.size) drawLine(color, Offset(pts[i - 1].x, pts[i - 1].y), Offset(pts[i].x, pts[i].y), 3f)
                pts.lastOrNull()?.let { drawCircle(color, 6f, Offset(it.x, it.y)) }
            }
            for (mark in model.marks) {
                val p = layout.project(mark.lat, mark.lon)
                drawCircle(Color.White, 8f, Offset(p.x, p.y))
                drawCircle(Color(0xFF7C3AED), 6f, Offset(p.x, p.y))
            }
            for (dot in model.dots) {
                val p = layout.project(dot.lat, dot.lon)
                if (!layout.nearPicture(p.x, p.y)) continue
                drawCircle(Color.White, DOT_R + 2f, Offset(p.x, p.y))
                drawCircle(if (dot.extraAttention > 0) Color(0xFFDC2626) else Color(0xFFF59E0B), DOT_R, Offset(p.x, p.y))
            }
            if (showCameras && cameras != null && shownMapCameras == MapCameraMarks.VIEW) {
                drawFlockMarks(layout, cameras, night = false, measurer = measurer, countStyle = countStyle)
            }
        }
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

/** The radio drawn nearest [at], within a finger's reach of its dot. */
private fun hitDot(layout: SitPathPlot.Layout, dots: List<SitPathPlot.Dot>, at: Offset): SitPathPlot.Dot? =
    dots.map { it to layout.project(it.lat, it.lon) }
        .filter { (_, p) -> hypot(p.x - at.x, p.y - at.y) <= HIT_R }
        .minByOrNull { (_, p) -> hypot(p.x - at.x, p.y - at.y) }?.first

// Radio dot radius and the reach of a tap on one, in px.
private const val DOT_R = 7f
private const val HIT_R = 36f
