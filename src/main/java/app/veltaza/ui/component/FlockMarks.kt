package app.veltaza.ui.component

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import app.veltaza.domain.CameraGather
import app.veltaza.domain.FlockApproach
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.FlockMark
import app.veltaza.domain.SensorKind
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.theme.nightIf
import kotlin.math.atan2

private val ConeFill = Color(0xFF3B82F6).copy(alpha = 0.40f)
private val ConeLine = Color(0xFF93C5FD).copy(alpha = 0.92f)
private val ConeGlow = Color(0xFF60A5FA).copy(alpha = 0.55f)
private val ConeCore = Color(0xFFBFDBFE)

// Non-Flock plates: warm amber.
private val OtherFill = Color(0xFFF59E0B).copy(alpha = 0.42f)
private val OtherLine = Color(0xFFFCD34D).copy(alpha = 0.92f)
private val OtherGlow = Color(0xFFFBBF24).copy(alpha = 0.55f)
private val OtherCore = Color(0xFFFDE68A)

// Per-family tints: teal = speed, red = red-light, violet = gunshot.
private val SpeedFill = Color(0xFF14B8A6).copy(alpha = 0.40f)
private val SpeedLine = Color(0xFF5EEAD4).copy(alpha = 0.92f)
private val SpeedGlow = Color(0xFF2DD4BF).copy(alpha = 0.55f)
private val SpeedCore = Color(0xFF99F6E4)

private val RedFill = Color(0xFFEF4444).copy(alpha = 0.40f)
private val RedLine = Color(0xFFFCA5A5).copy(alpha = 0.92f)
private val RedGlow = Color(0xFFF87171).copy(alpha = 0.55f)
private val RedCore = Color(0xFFFECACA)

private val GunFill = Color(0xFF8B5CF6).copy(alpha = 0.40f)
private val GunLine = Color(0xFFC4B5FD).copy(alpha = 0.92f)
private val GunGlow = Color(0xFFA78BFA).copy(alpha = 0.55f)
private val GunCore = Color(0xFFDDD6FE)

// CCTV cameras: muted slate.
private val CamFill = Color(0xFF64748B).copy(alpha = 0.28f)
private val CamLine = Color(0xFF94A3B8).copy(alpha = 0.70f)
private val CamGlow = Color(0xFF64748B).copy(alpha = 0.45f)
private val CamCore = Color(0xFFCBD5E1)

private const val CONE_M = 45.72     // 150 ft
private const val CONE_DEG = 50f     // 50° FOV wedge
private const val CONE_MIN_PX = 16f
private const val CONE_MAX_PX = 170f
private const val WEDGE_SHOW_PX = 28f    // cone radius on screen at or above which sectors are drawn
private const val WIDE_DOT_PX = 6f       // zoomed-out dot, same for every family

/** Solid identity colour for a mark's single dot, per sensor family. */
private fun markDot(mark: FlockMark): Color = when (mark.kind) {
    SensorKind.SPEED -> Color(0xFF14B8A6)
    SensorKind.RED -> Color(0xFFEF4444)
    SensorKind.GUNSHOT -> Color(0xFFA78BFA)
    SensorKind.CAMERA -> Color(0xFF64748B)
    SensorKind.PLATE -> Color(if (mark.flock) 0xFF3B82F6 else 0xFFF59E0B)
}

/** Count-bubble fill and text colours for a kind. */
private fun countPaint(kind: SensorKind, night: Boolean): Pair<Color, Color> = when (kind) {
    SensorKind.CAMERA -> Color(0xFF475569) to Color.White
    SensorKind.PLATE -> nightIf(Color.White, night) to nightIf(Color.Black, night)
    SensorKind.GUNSHOT -> Color(0xFF7C3AED) to Color.White
    SensorKind.RED -> Color(0xFFEF4444) to Color.White
    SensorKind.SPEED -> Color(0xFF14B8A6) to Color.White
}

/** The paint set for a sighting sector, per sensor family. */
private fun sightPaint(mark: FlockMark): SightPaint = when (mark.kind) {
    SensorKind.GUNSHOT -> SightPaint(
        GunFill, GunLine, GunGlow, GunCore, coneM = 0.0, // omni disc, no FOV wedge
        minPx = CONE_MIN_PX, maxPx = CONE_MAX_PX, stroke = 1.7f,
        glowScale = 0.16f, glowMin = 7f, glowMax = 14f, dotM = 10.0,
    )
    SensorKind.CAMERA -> SightPaint(
        CamFill, CamLine, CamGlow, CamCore, coneM = 22.86, // 75 ft
        minPx = 10f, maxPx = 90f, stroke = 1.2f,
        glowScale = 0.10f, glowMin = 4f, glowMax = 9f, dotM = 7.0,
    )
    // The flock flag is the only thing that separates blue plate paint from amber; sizes are
    // identical.
    SensorKind.PLATE -> if (mark.flock) SightPaint(
        ConeFill, ConeLine, ConeGlow, ConeCore, CONE_M, CONE_MIN_PX, CONE_MAX_PX,
        1.7f, 0.16f, 8f, 18f, dotM = 12.0,
    ) else SightPaint(
        OtherFill, OtherLine, OtherGlow, OtherCore, CONE_M, CONE_MIN_PX, CONE_MAX_PX,
        1.7f, 0.16f, 8f, 18f, dotM = 12.0,
    )
    SensorKind.RED -> SightPaint(
        RedFill, RedLine, RedGlow, RedCore, CONE_M, CONE_MIN_PX, CONE_MAX_PX,
        1.7f, 0.16f, 8f, 18f, dotM = 12.0,
    )
    SensorKind.SPEED -> SightPaint(
        SpeedFill, SpeedLine, SpeedGlow, SpeedCore, CONE_M, CONE_MIN_PX, CONE_MAX_PX,
        1.7f, 0.16f, 8f, 18f, dotM = 12.0,
    )
}

/** Whether a cone at this scale is large enough on screen to draw sectors. Shared by
 *  [drawFlockMarks] and [planFlockMarks]; a non-finite or non-positive scale counts as yes. */
fun flockWedges(metersPerPx: Float): Boolean =
    metersPerPx.isInfinite() || metersPerPx.isNaN() || metersPerPx <= 0f ||
        CONE_M / metersPerPx >= WEDGE_SHOW_PX

/**
 * Draw every visible sighting: count bubbles for clusters, sectors for single sites, or a
 * small identity dot when selected and zoomed out.
 *
 * [marks] is the caller's already-filtered set; when null, [flockMarksOn] derives the
 * marks from the full index.
 */
fun DrawScope.drawFlockMarks(
    lay: SitPathPlot.Layout,
    index: FlockIndex,
    night: Boolean,
    measurer: TextMeasurer,
    countStyle: TextStyle,
    selected: Boolean = false,
    marks: List<FlockMark>? = null,
) {
    val shown = marks ?: flockMarksOn(lay, index)
    // The 0.05 floor keeps the divisions below finite: 45.72 / 0.05 ≈ 914 px, which the radius
    // clamp then cuts to 170. A NaN scale is not caught by this floor, and flockWedges then
    // answers yes for it.
    val metersPerPx = lay.metersPerPx.coerceAtLeast(0.05f)
    val wedges = flockWedges(metersPerPx)
    // Selected and zoomed out: every mark collapses to a small identity dot.
    val dots = selected && !wedges
    for (mark in shown) {
        val pt = lay.project(mark.lat, mark.lon)
        val cx = pt.x
        val cy = pt.y
        // In dot mode, count bubbles are skipped too; every cell becomes one 6 px dot.
        if (dots) {
            drawCircle(markDot(mark), radius = WIDE_DOT_PX, center = Offset(cx, cy))
            continue
        }
        // A cell holding more than one site shows only its count, never sectors.
        if (mark.count > 1) {
            drawFlockCount(cx, cy, mark, night, measurer, countStyle, selected)
            continue
        }
        drawFlockSight(cx, cy, mark, lay, metersPerPx, selected)
    }
}

/** One sighting: a heading wedge per facing (none for gunshots), then either a selection
 *  reticle or a glow, core and white centre. */
private fun DrawScope.drawFlockSight(
    cx: Float,
    cy: Float,
    mark: FlockMark,
    lay: SitPathPlot.Layout,
    metersPerPx: Float,
    selected: Boolean,
) {
    val sp = sightPaint(mark)
    val minPx = if (selected) sp.minPx * 2.5f else sp.minPx
    // Selection deepens the fill. A plate's 0.40 alpha becomes 0.62, a camera's 0.28 becomes
    // 0.434, and the result is never above 0.72.
    val fillColor = if (selected) sp.fill.copy(alpha = (sp.fill.alpha * 1.55f).coerceAtMost(0.72f)) else sp.fill
    val lineW = if (selected) sp.stroke * 1.8f else sp.stroke
    var coneRpx = 0f
    // Gunshots have coneM 0, so no wedge is drawn and coneRpx stays 0. The glow is then sized from
    // dotM instead.
    if (sp.coneM > 0) for (deg in mark.facings) {
        val (plat, plon) = FlockApproach.destination(mark.lat, mark.lon, deg.toDouble(), sp.coneM)
        val tip = lay.project(plat, plon)
        val dx = tip.x - cx; val dy = tip.y - cy
        // A tip that projects onto the mark itself has no direction; atan2(0, 0) would point the
        // wedge along +x, so that facing is skipped.
        if (dx == 0f && dy == 0f) continue
        // Every facing of a mark gets the same radius. At 0.5 m/px, 45.72 m is 91.4 px, within 16
        // to 170. When selected, the minimum becomes 40 px.
        val rPx = (sp.coneM / metersPerPx).toFloat().coerceIn(minPx, sp.maxPx)
        coneRpx = maxOf(coneRpx, rPx)
        // Screen y grows downward, so atan2(dy, dx) already gives drawArc's clockwise angle from
        // +x. Taking off half of 50° centres the wedge on the facing. A tip straight up (dx 0, dy
        // -10) gives -90°, so the arc starts at -115°.
        val startAngle = (atan2(dy.toDouble(), dx.toDouble()) * (180.0 / Math.PI) - CONE_DEG / 2f).toFloat()
        drawArc(fillColor, startAngle, CONE_DEG, true, Offset(cx - rPx, cy - rPx), Size(rPx * 2, rPx * 2))
        drawArc(sp.line, startAngle, CONE_DEG, true, Offset(cx - rPx, cy - rPx), Size(rPx * 2, rPx * 2),
            style = Stroke(width = lineW))
    }
    if (selected) {
        // Selected: a ringed white reticle around the mark's dot.
        drawCircle(Color.White, radius = 13f, center = Offset(cx, cy))
        drawCircle(Color(0xFF0F172A), radius = 13f, center = Offset(cx, cy), style = Stroke(width = 2.4f))
        drawCircle(markDot(mark), radius = 8f, center = Offset(cx, cy))
    } else {
        // Glow, core and white centre, sized off the sector when one was drawn.
        val seed = if (coneRpx > 0f) (coneRpx * sp.glowScale).coerceIn(sp.glowMin, sp.glowMax)
            else (sp.dotM / metersPerPx).toFloat().coerceIn(sp.glowMin, sp.glowMax)
        drawCircle(sp.glow, radius = seed, center = Offset(cx, cy))
        drawCircle(sp.core, radius = seed * 0.42f, center = Offset(cx, cy))
        drawCircle(Color.White, radius = seed * 0.28f, center = Offset(cx, cy))
    }
}

/** A multi-site cell: one count bubble in its kind's fill/text colours, ringed when selected. */
private fun DrawScope.drawFlockCount(
    cx: Float, cy: Float, mark: FlockMark, night: Boolean,
    measurer: TextMeasurer, countStyle: TextStyle, selected: Boolean,
) {
    val (fill, text) = countPaint(mark.kind, night)
    val layout = measurer.measure(mark.count.toString(), countStyle)
    // Bubble radius: half the label width plus a margin, never below the minimum.
    val r = maxOf(if (selected) WIDE_DOT_PX + 8f else CONE_MIN_PX / 2f,
        layout.size.width / 2f + if (selected) 5f else 3f)
    if (selected) {
        drawCircle(Color.White, radius = r + 3f, center = Offset(cx, cy))
        drawCircle(Color(0xFF0F172A), radius = r + 3f, center = Offset(cx, cy), style = Stroke(width = 2f))
    }
    drawCircle(fill, radius = r, center = Offset(cx, cy))
    drawCircle(text, radius = r, center = Offset(cx, cy), style = Stroke(width = if (selected) 1.8f else 1.2f))
    drawText(layout, color = text, topLeft = Offset(cx - layout.size.width / 2f, cy - layout.size.height / 2f))
}

/** Plays back a recorded [CameraStamp]: its shapes, then its labels. */
fun DrawScope.drawCameraStamp(stamp: CameraStamp) {
    for (shape in stamp.shapes) {
        // Only a positive width is stroked, so shapes planned as fills, which carry width 0, are
        // filled.
        if (shape.strokeWidth > 0f) {
            drawPath(shape.path, shape.color, style = Stroke(width = shape.strokeWidth))
        } else {
            drawPath(shape.path, shape.color)
        }
    }
    for (label in stamp.labels) {
        drawText(label.text, color = label.color, topLeft = Offset(label.x, label.y))
    }
}

/** Records the marks as a [CameraStamp]: the shapes from [planFlockMarks] built into paths,
 *  with count labels measured by [measurer] in [countStyle]. */
fun recordFlockMarks(
    lay: SitPathPlot.Layout,
    marks: List<FlockMark>,
    night: Boolean,
    countStyle: TextStyle,
    selected: Boolean,
    measurer: TextMeasurer,
): CameraStamp {
    // The measurer and style are captured here, so the plan measures count labels with the same
    // style they are drawn in.
    val plan = planFlockMarks(lay, marks, night, selected) { text: String -> measurer.measure(text, countStyle) }
    val shapes = ArrayList<StampShape>(plan.shapes.size)
    for (shape in plan.shapes) {
        val path = Path()
        for (op in shape.ops) {
            if (op.wedge) wedge(path, op.cx, op.cy, op.r, op.startDeg) else circle(path, op.cx, op.cy, op.r)
        }
        shapes.add(StampShape(shape.color, path, shape.strokeWidth))
    }
    val labels = ArrayList<StampLabel>(plan.labels.size)
    for (label in plan.labels) {
        labels.add(StampLabel(label.text, label.color, label.x, label.y))
    }
    return CameraStamp(shapes, labels)
}

/** Plans the marks as batched shapes, grouped by colour (and stroke width) in draw order,
 *  plus the count labels. The default [measure] fails, so it only suits marks without counts. */
fun planFlockMarks(
    lay: SitPathPlot.Layout,
    marks: List<FlockMark>,
    night: Boolean,
    selected: Boolean,
    measure: (String) -> TextLayoutResult = { error("count") },
): StampPlan {
    // This floor and the dots rule must match drawFlockMarks, so a recorded stamp looks like a
    // direct draw at the same scale.
    val metersPerPx = lay.metersPerPx.coerceAtLeast(0.05f)
    val dots = selected && !flockWedges(metersPerPx)
    // LinkedHashMap keeps first-seen order, so batches come out in a stable order. Every mark of
    // one colour, or one colour and stroke width, goes into a single path.
    val wedgeFills = LinkedHashMap<Color, OpList>()
    val wedgeLines = LinkedHashMap<StrokeKey, OpList>()
    val haloFills = LinkedHashMap<Color, OpList>()
    val haloLines = LinkedHashMap<StrokeKey, OpList>()
    val coreFills = LinkedHashMap<Color, OpList>()
    // Count-bubble fills, selected identity dots and white centres all share this layer.
    val dotFills = LinkedHashMap<Color, OpList>()
    val bubbleLines = LinkedHashMap<StrokeKey, OpList>()
    val labels = ArrayList<PlannedLabel>()
    for (mark in marks) {
        val pt = lay.project(mark.lat, mark.lon)
        val cx = pt.x
        val cy = pt.y
        if (dots) {
            ops(dotFills, markDot(mark)).circle(cx, cy, WIDE_DOT_PX)
        } else {
            if (mark.count > 1) {
                val (fill, text) = countPaint(mark.kind, night)
                val layout = measure(mark.count.toString())
                // These literals must equal WIDE_DOT_PX + 8 and CONE_MIN_PX / 2 in drawFlockCount.
                val r = maxOf(if (selected) 14f else 8f, layout.size.width / 2f + if (selected) 5f else 3f)
                if (selected) {
                    val ringR = r + 3f
                    ops(haloFills, Color.White).circle(cx, cy, ringR)
                    ops(haloLines, Color(0xFF0F172A), 2f).circle(cx, cy, ringR)
                }
                ops(dotFills, fill).circle(cx, cy, r)
                ops(bubbleLines, text, if (selected) 1.8f else 1.2f).circle(cx, cy, r)
                labels.add(PlannedLabel(layout, text, cx - layout.size.width / 2f, cy - layout.size.height / 2f))
                continue
            }
            val sp = sightPaint(mark)
            val minPx = if (selected) sp.minPx * 2.5f else sp.minPx
            val fillColor = if (selected) sp.fill.copy(alpha = (sp.fill.alpha * 1.55f).coerceAtMost(0.72f)) else sp.fill
            val lineW = if (selected) sp.stroke * 1.8f else sp.stroke
            var coneRpx = 0f
            if (sp.coneM > 0) for (deg in mark.facings) {
                val (plat, plon) = FlockApproach.destination(mark.lat, mark.lon, deg.toDouble(), sp.coneM)
                val tip = lay.project(plat, plon)
                val dx = tip.x - cx; val dy = tip.y - cy
                // Same rule as the direct draw: a tip that lands on the centre gives no direction,
                // so that facing is skipped.
                if (dx == 0f && dy == 0f) continue
                val rPx = (sp.coneM / metersPerPx).toFloat().coerceIn(minPx, sp.maxPx)
                coneRpx = maxOf(coneRpx, rPx)
                val startAngle = (atan2(dy.toDouble(), dx.toDouble()) * (180.0 / Math.PI) - CONE_DEG / 2f).toFloat()
                ops(wedgeFills, fillColor).wedge(cx, cy, rPx, startAngle)
                ops(wedgeLines, sp.line, lineW).wedge(cx, cy, rPx, startAngle)
            }
            if (selected) {
                ops(haloFills, Color.White).circle(cx, cy, 13f)
                ops(haloLines, Color(0xFF0F172A), 2.4f).circle(cx, cy, 13f)
                ops(dotFills, markDot(mark)).circle(cx, cy, 8f)
            } else {
                val seed = if (coneRpx > 0f) (coneRpx * sp.glowScale).coerceIn(sp.glowMin, sp.glowMax)
                    else (sp.dotM / metersPerPx).toFloat().coerceIn(sp.glowMin, sp.glowMax)
                ops(haloFills, sp.glow).circle(cx, cy, seed)
                ops(coreFills, sp.core).circle(cx, cy, 0.42f * seed)
                ops(dotFills, Color.White).circle(cx, cy, seed * 0.28f)
            }
        }
    }

    fun addFills(out: ArrayList<PlannedShape>, map: Map<Color, OpList>) {
        for ((color, list) in map) {
            // A stroke width of 0 marks a filled shape; drawCameraStamp strokes only when the
            // width is above zero.
            out.add(PlannedShape(color, 0f, list.wedges, list.circles, list.ops))
        }
    }

    fun addLines(out: ArrayList<PlannedShape>, map: Map<StrokeKey, OpList>) {
        for ((key, list) in map) {
            out.add(PlannedShape(key.color, key.width, list.wedges, list.circles, list.ops))
        }
    }

    val shapes = ArrayList<PlannedShape>()
    // Layers go wedges, halos, cores, dots, then bubble rings. Every wedge sits under every halo,
    // unlike drawFlockMarks, which paints each mark whole before the next one.
    addFills(shapes, wedgeFills)
    addLines(shapes, wedgeLines)
    addFills(shapes, haloFills)
    addLines(shapes, haloLines)
    addFills(shapes, coreFills)
    addFills(shapes, dotFills)
    addLines(shapes, bubbleLines)
    return StampPlan(shapes, labels)
}

private fun ops(map: MutableMap<Color, OpList>, color: Color): OpList =
    map.getOrPut(color) { OpList() }

private fun ops(map: MutableMap<StrokeKey, OpList>, color: Color, width: Float): OpList =
    map.getOrPut(StrokeKey(color, width)) { OpList() }

private fun circle(path: Path, cx: Float, cy: Float, r: Float) {
    // Circles of one colour share a path. Overlapping translucent shapes are filled once there, so
    // they don't deepen the way separate draws do.
    path.addOval(Rect(cx - r, cy - r, cx + r, cy + r))
}

private fun wedge(path: Path, cx: Float, cy: Float, r: Float, startDeg: Float) {
    path.moveTo(cx, cy)
    // With forceMoveTo false, a line runs from the centre to the arc's start, and close() returns
    // to the centre. This gives the same pie slice as drawArc with useCenter true.
    path.arcTo(Rect(cx - r, cy - r, cx + r, cy + r), startDeg, CONE_DEG, false)
    path.close()
}

/** Sightings visible in the layout's current plot: [cameraMarksFor] without a prior gather. */
fun flockMarksOn(lay: SitPathPlot.Layout, index: FlockIndex): List<FlockMark> =
    cameraMarksFor(lay, index, null).second

/**
 * Visible marks for the layout's plot, packed by [FlockIndex.pack], together with the gather
 * that produced them so callers can reuse it. Returns `null to emptyList()` when the plot has
 * no usable lat/lon box.
 */
fun cameraMarksFor(
    lay: SitPathPlot.Layout,
    index: FlockIndex,
    gather: CameraGather?,
): Pair<CameraGather?, List<FlockMark>> {
    val box = flockBox(lay) ?: return null to emptyList()
    // A gather passed back from an earlier call may be reused for this box; the one returned here
    // is what callers keep.
    val g = index.gatherFor(gather, box.south, box.north, box.west, box.east)
    val cells = g.visible(box.south, box.north, box.west, box.east)
    // Cells are packed in screen space. Only those whose projected point falls inside the plot
    // rectangle, edges included, are kept.
    return g to FlockIndex.pack(cells, { lat, lon -> lay.project(lat, lon).let { it.x to it.y } }) { x, y ->
        x in lay.plotLeft..lay.plotRight && y in lay.plotTop..lay.plotBottom
    }
}

/** Lat/lon box spanned by the plot's four unprojected corners. Null when the plot is
 *  degenerate, a corner doesn't unproject to a finite point, or the latitude span
 *  exceeds 180°. */
private fun flockBox(lay: SitPathPlot.Layout): FlockBox? {
    if (lay.plotRight <= lay.plotLeft || lay.plotBottom <= lay.plotTop) return null // degenerate plot
    val (n1, w1) = lay.unproject(lay.plotLeft, lay.plotTop)
    val (s1, e1) = lay.unproject(lay.plotRight, lay.plotTop)
    val (s2, w2) = lay.unproject(lay.plotLeft, lay.plotBottom)
    val (s3, e2) = lay.unproject(lay.plotRight, lay.plotBottom)
    // The start values are inverted, so the first finite corner sets all four bounds.
    var south = 90.0; var north = -90.0; var west = 180.0; var east = -180.0
    // The corner names don't matter; the min and max below decide south, north, west and east
    // whatever each corner unprojects to.
    for ((lat, lon) in arrayOf(n1 to w1, s1 to e1, s2 to w2, s3 to e2)) {
        if (lat.isInfinite() || lat.isNaN() || lon.isInfinite() || lon.isNaN()) return null
        if (lat < south) south = lat
        if (lat > north) north = lat
        if (lon < west) west = lon
        if (lon > east) east = lon
    }
    // A latitude span over 180° is rejected rather than clamped.
    if (north - south > 180.0) return null
    return FlockBox(south, north, west, east)
}

private class FlockBox(val south: Double, val north: Double, val west: Double, val east: Double)
