package app.veltaza.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import app.veltaza.data.PathTiles
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.SitPathPlot

/**
 * Paints one frame of the sit-path map, under the picture shift of a gesture in progress and the
 * turn the eased course still has to make: the [tiles] (over [tileColor] where there are none),
 * the other tracks ([overlays]), the phone's track ([outlinePath] under [trackPath]) with the
 * stretch the view is framed on in green ([PathFrame.green]), the marks
 * ([stamps], labelled), the radios in [cluster] (a group of several as one dot with its count),
 * and the recorded cameras. The states are read so that a write to any of them paints again.
 */
internal fun drawSitPathLayer(
    layout: SitPathPlot.Layout,
    gesture: LiveGesture,
    motion: CourseMotion,
    points: List<*>,
    flockIndex: FlockIndex,
    cluster: SitPathPlot.Cluster,
    clusterColor: Long,
    textMeasurer: TextMeasurer,
    labelStyle: TextStyle,
    labelColor: Long,
    onDrawn: () -> Unit,
    showLabels: Boolean,
    frame: PathFrame,
    overlays: List<*>,
    model: SitPathPlot.Model,
    trackPath: Path,
    outlinePath: Path,
    prepared: SitPathPlot.Prepared,
    cameraIcon: VectorPainter,
    cameraStamp: CameraStamp,
    showCameras: Boolean,
    stampStyle: TextStyle,
    showStamps: Boolean,
    stamps: List<*>,
    stampColor: Long,
    showTiles: Boolean,
    tiles: Map<*, *>,
    tileColor: Long,
    frameState: MutableState<*>,
    stampState: MutableState<*>,
    tileState: MutableState<*>,
    scope: DrawScope,
) = with(scope) {
    frameState.value
    stampState.value
    tileState.value
    val shift = gesture.shift
    shift.revision.intValue
    val turn = motion.screenTurnDeg()
    withTransform({
        if (!shift.idle()) {
            translate(shift.originX - shift.centerX, shift.originY - shift.centerY)
            scale(shift.scale, shift.scale, Offset(shift.centerX, shift.centerY))
        }
        if (turn != 0f) rotate(turn, Offset(size.width / 2f, size.height / 2f))
    }) {
        val shownTiles = tiles.values.filterIsInstance<PathTiles.Tile>()
        if (showTiles) {
            if (shownTiles.isEmpty()) drawRect(Color(tileColor))
            else drawMapTiles(shownTiles, layout.project, 1f)
        }
        for (t in overlays.filterIsInstance<SitPathPlot.FigureTrack>()) {
            val pts = t.samples.map { layout.project(it.lat, it.lon) }
            val color = Color(t.color.toInt())
            for (i in 1 until pts.size) drawLine(color, Offset(pts[i - 1].x, pts[i - 1].y), Offset(pts[i].x, pts[i].y), 3f)
            pts.lastOrNull()?.let { drawCircle(color, 6f, Offset(it.x, it.y)) }
        }
        drawPath(outlinePath, Color.White, style = Stroke(width = 7f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        drawPath(trackPath, TRACK_BLUE, style = Stroke(width = 4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        frame.green?.let { drawPath(it, FRAME_GREEN, style = Stroke(width = 3f, cap = StrokeCap.Round, join = StrokeJoin.Round)) }
        if (showStamps) {
            for (mark in stamps.filterIsInstance<SitPathPlot.Mark>()) {
                val p = layout.project(mark.lat, mark.lon)
                drawCircle(Color.White, 8f, Offset(p.x, p.y))
                drawCircle(Color(stampColor), 6f, Offset(p.x, p.y))
                if (mark.label.isNotBlank()) {
                    drawText(textMeasurer.measure(mark.label, stampStyle), topLeft = Offset(p.x + 10f, p.y - 8f))
                }
            }
        }
        for (group in cluster.groups) {
            if (!layout.nearPicture(group.x, group.y)) continue
            val at = Offset(group.x, group.y)
            if (group.dots.size == 1) {
                drawCircle(Color.White, DOT_PX + 2f, at)
                drawCircle(if (group.dots[0].extraAttention > 0) Color(0xFFDC2626) else Color(0xFFF59E0B), DOT_PX, at)
            } else {
                drawCircle(Color.White, DOT_PX + 5f, at)
                drawCircle(Color(clusterColor), DOT_PX + 3f, at)
                if (showLabels) {
                    val count = textMeasurer.measure(group.dots.size.toString(), labelStyle)
                    drawText(count, color = Color.White, topLeft = Offset(at.x - count.size.width / 2f, at.y - count.size.height / 2f))
                }
            }
        }
        if (showCameras && points.isNotEmpty()) drawCameraStamp(cameraStamp)
    }
    if (showCameras && flockIndex.hasCameras()) {
        val side = 16.dp.toPx()
        translate(6.dp.toPx(), 6.dp.toPx()) {
            with(cameraIcon) { draw(Size(side, side), colorFilter = ColorFilter.tint(Color(labelColor))) }
        }
    }
    onDrawn()
}

// Radio dot radius in px, and the colours of the track and of its framed stretch.
private const val DOT_PX = 7f
private val TRACK_BLUE = Color(0xFF2563EB)
private val FRAME_GREEN = Color(0xFF16A34A)
