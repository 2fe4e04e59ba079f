/*
 * Draws the map's overlay controls in Compose, plus the map rasters beneath them. Each button is a
 * rounded, translucent, clickable plate. Its Canvas draws a glyph whose sizes are fractions of the
 * canvas, and its accessibility text comes from LanguageText keys. MapCameraChoices keeps an open
 * flag and animates a progress value from it, which slides three choice plates out from under a
 * toggle plate. drawMapTiles sorts tiles into the current zoom and other zooms, then draws each
 * one through drawMapRaster. drawMapRaster projects a tile's corners with the caller's projection
 * and rotates the canvas when the tile's top edge is not level.
 */
package app.veltaza.ui.component

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawText
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.data.PathTiles
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapCameraMarks
import app.veltaza.domain.SitPathPlot
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/** Compass button; [heading] picks the face: 1 travel, 2 heading dial, 3 close north, otherwise north up. */
@Composable
fun MapCompassButton(
    heading: Int,
    bearing: Double,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key is only the accessibility description. The when over heading at the Canvas draws the
    // matching face, so both mappings must change together.
    val key = when (heading) {
        1 -> "map.rotate.travel"
        2 -> "map.close.heading"
        3 -> "map.close.north"
        else -> "map.north.up"
    }
    val c = MaterialTheme.colorScheme
    val tint = c.onSurface
    val shape = RoundedCornerShape(8.dp)
    // A NaN or infinite bearing becomes 0, so the dial's trigonometry never sees a non-finite
    // angle and draws as if facing north.
    val angle = if (bearing.isFinite()) bearing.toFloat() else 0f
    Box(
        modifier
            .size(48.dp)
            .semantics { contentDescription = LanguageText.text(key) }
            .clip(shape)
            .background(c.surface.copy(alpha = 0.88f), shape)
            .clickable(onClick = onClick),
    ) {
        // The face fills the 48dp box. Any heading other than 1, 2 or 3 gets the north-locked
        // face, which matches the "map.north.up" key above.
        Canvas(Modifier.matchParentSize()) {
            when (heading) {
                1 -> drawZoomedOut(tint, angle, northLock = false)
                2 -> drawHeadingDial(angle, tint)
                3 -> drawCloseNorth(tint)
                else -> drawZoomedOut(tint, angle, northLock = true)
            }
        }
    }
}

/**
 * A single-expression composable on the shared 36dp plate. Both the description key and the
 * speaker glyph follow soundOn.
 */
@Composable
fun MapAlertSoundButton(
    soundOn: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = CameraPlate(
    LanguageText.text(if (soundOn) "map.alert.sound.on" else "map.alert.sound.off"),
    onClick,
    modifier,
) { tint -> drawAlertSoundGlyph(tint, soundOn) }

/**
 * The description comes from mode.descriptionKey(). The glyph fades in OFF and fills the lens only
 * in VIEW.
 */
@Composable
fun MapCameraButton(
    mode: MapCameraMarks,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = CameraPlate(LanguageText.text(mode.descriptionKey()), onClick, modifier) { tint -> drawCameraGlyph(tint, mode) }

/**
 * A toggle plate that slides three choice plates (marks, alerts, sound) out from its own position.
 * horizontalInsetDp and topOffsetDp are converted to pixels and truncated by toInt. The
 * per-choice shifts are converted from dp to pixels through the density.
 */
@Composable
fun MapCameraChoices(
    marks: MapCameraMarks,
    alertsOn: Boolean,
    soundOn: Boolean,
    onToggleMarks: () -> Unit,
    onToggleAlerts: () -> Unit,
    onToggleSound: () -> Unit,
    horizontalInsetDp: Float,
    topOffsetDp: Float,
) {
    // Remembered across recompositions. Only the toggle plate flips it.
    var open by remember { mutableStateOf(false) }
    // Progress runs 0 to 1 over 180 ms. It drives both the slide distance and whether the choices
    // stay composed.
    val opening by animateFloatAsState(
        targetValue = if (open) 1f else 0f,
        animationSpec = tween(durationMillis = 180),
        label = "camera-choices",
    )
    val density = LocalDensity.current
    // Indices 0, 1 and 2 select the marks, alerts and sound plates. Each shift is read at the
    // current progress and turned from dp into pixels.
    val marksShiftPx = with(density) { cameraChoiceShiftDp(0, opening).dp.toPx() }
    val alertsShiftPx = with(density) { cameraChoiceShiftDp(1, opening).dp.toPx() }
    val soundShiftPx = with(density) { cameraChoiceShiftDp(2, opening).dp.toPx() }
    // While closing, the choices stay composed until progress drops to 0.01, so the slide back is
    // visible. After that they leave composition entirely.
    if (open || opening > 0.01f) {
        // Each choice's click is guarded by open. A tap during the closing slide therefore does
        // nothing.
        CameraPlate(
            description = LanguageText.text(if (soundOn) "map.alert.sound.on" else "map.alert.sound.off"),
            onClick = { if (open) onToggleSound() },
            modifier = Modifier.offset {
                // Subtracting the shift from the inset moves the plate toward smaller x as the
                // shift grows. The offset lambda reads the shift at layout time.
                IntOffset((horizontalInsetDp.dp.toPx() - soundShiftPx).toInt(), topOffsetDp.dp.toPx().toInt())
            },
        ) { tint -> drawAlertSoundGlyph(tint, soundOn) }
        CameraPlate(
            description = LanguageText.text(if (alertsOn) "map.cameras.alerts.on" else "map.cameras.alerts.off"),
            onClick = { if (open) onToggleAlerts() },
            modifier = Modifier.offset {
                IntOffset((horizontalInsetDp.dp.toPx() - alertsShiftPx).toInt(), topOffsetDp.dp.toPx().toInt())
            },
        ) { tint -> drawCameraAlertGlyph(tint, alertsOn) }
        CameraPlate(
            description = LanguageText.text(marks.descriptionKey()),
            onClick = { if (open) onToggleMarks() },
            modifier = Modifier.offset {
                IntOffset((horizontalInsetDp.dp.toPx() - marksShiftPx).toInt(), topOffsetDp.dp.toPx().toInt())
            },
        ) { tint -> drawCameraGlyph(tint, marks) }
    }
    // Composed last, the toggle plate draws above any choice plate that still overlaps it. Its
    // glyph moves the side marker to show the open state.
    CameraPlate(
        description = LanguageText.text("map.cameras.open"),
        onClick = { open = !open },
        modifier = Modifier.offset { IntOffset(horizontalInsetDp.dp.toPx().toInt(), topOffsetDp.dp.toPx().toInt()) },
    ) { tint -> drawMoreChoicesGlyph(tint, open) }
}

/** How far choice [index] (0 marks, 1 alerts, 2 sound) has slid from the toggle plate at [progress]: a 36dp plate and an 8dp gap a step. */
internal fun cameraChoiceShiftDp(index: Int, progress: Float): Float = (index + 1) * 44f * progress

/**
 * The shared 36dp plate: description semantics, clipped rounded background at 0.88 alpha, click
 * handling, and a Canvas that calls glyph with the onSurface tint.
 */
@Composable
private fun CameraPlate(
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: DrawScope.(Color) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val tint = c.onSurface
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier
            .size(36.dp)
            .semantics { contentDescription = description }
            .clip(shape)
            .background(c.surface.copy(alpha = 0.88f), shape)
            .clickable(onClick = onClick),
    ) {
        // The glyph lambda runs with the Canvas as receiver, so size inside it is the full 36dp
        // plate.
        Canvas(Modifier.matchParentSize()) { glyph(tint) }
    }
}

/**
 * Small attribution label on the map face. [lines] is what to draw; when [url] is set, a tap
 * hands it to [onOpen].
 */
@Composable
fun MapCreditChip(
    lines: List<String>,
    url: String?,
    onOpen: (String) -> Unit,
    color: Color,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    maxWidth: Dp = Dp.Unspecified,
) {
    val c = MaterialTheme.colorScheme
    Column(
        modifier
            .then(
                if (lines.size > 1 && maxWidth != Dp.Unspecified) {
                    Modifier.widthIn(max = maxWidth)
                } else {
                    Modifier
                },
            )
            .background(
                c.surface.copy(alpha = 0.84f),
                RoundedCornerShape(2.dp),
            )
            .clickable(enabled = url != null) { url?.let(onOpen) }
            .padding(horizontal = 4.dp, vertical = 1.dp),
        horizontalAlignment = Alignment.End,
    ) {
        // Each line stays on one row, right-aligned, and is cut with an ellipsis when too wide.
        for (line in lines) {
            Text(
                text = line,
                color = color,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle,
            )
        }
    }
}

/** Small note over the map with the `map.offline.gap` text. */
@Composable
fun MapGapNote(color: Color, modifier: Modifier = Modifier) {
    val c = MaterialTheme.colorScheme
    // The outer padding comes before the background, so the backdrop sits 12dp in from each side.
    // The inner padding spaces the text inside that backdrop.
    Text(
        text = LanguageText.text("map.offline.gap"),
        modifier = modifier
            .padding(start = 12.dp, end = 12.dp)
            .background(
                c.surface.copy(alpha = 0.84f),
                RoundedCornerShape(2.dp),
            )
            .padding(horizontal = 6.dp, vertical = 1.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp, lineHeight = 13.sp),
        textAlign = TextAlign.Center,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Draws one raster between its projected corners, rotated when the projection turns it. */
fun DrawScope.drawMapRaster(
    image: ImageBitmap,
    north: Double,
    west: Double,
    south: Double,
    east: Double,
    project: (lat: Double, lon: Double) -> SitPathPlot.Pt,
    alpha: Float = 1f,
    quality: FilterQuality = FilterQuality.Low,
) {
    // The four corners are projected separately. Only nw, ne, sw and se feed the checks and sizes
    // below.
    val nw = project(north, west)
    val ne = project(north, east)
    val sw = project(south, west)
    val se = project(south, east)
    // width and height are the components of the top edge from nw to ne. They are not the tile's
    // pixel size.
    val width = ne.x - nw.x
    val height = ne.y - nw.y
    // Fast path: the top edge is within half a pixel of level, runs left to right, and the bottom
    // is not above the top. Example: nw (10,20), ne (266,20.3), se (266,276) gives height 0.3, so
    // a 256x256 image is drawn at (10,20).
    if (abs(height) <= 0.5f && width > 0f && se.y >= nw.y) {
        // Top edge is level: draw straight into the projected rectangle.
        drawImage(
            image = image,
            dstOffset = IntOffset(nw.x.roundToInt(), nw.y.roundToInt()),
            dstSize = IntSize(
                (se.x - nw.x).roundToInt().coerceAtLeast(1),
                (se.y - nw.y).roundToInt().coerceAtLeast(1),
            ),
            alpha = alpha,
            filterQuality = quality,
        )
        // Skips the rotated path below.
        return
    }
    // Rotated path: the image size is the length of the top edge and the left edge. Example: a top
    // edge from (0,0) to (181,181) has length hypot = 256 and angle 45 degrees.
    val imageWidth = hypot(width.toDouble(), height.toDouble()).roundToInt().coerceAtLeast(1)
    val imageHeight =
        hypot((sw.x - nw.x).toDouble(), (sw.y - nw.y).toDouble()).roundToInt().coerceAtLeast(1)
    // atan2 of the top edge gives the clockwise turn in degrees that Compose rotation uses.
    val angle = Math.toDegrees(atan2(height.toDouble(), width.toDouble())).toFloat()
    // Rotating about nw lets the image be drawn at nw with its unrotated size and land along the
    // projected edges.
    val center = Offset(nw.x, nw.y)
    val ctx = drawContext
    // The canvas is saved and the size recorded. The finally block restores both, so an exception
    // while drawing leaves no rotation on later draws.
    val prev = ctx.size
    ctx.canvas.save()
    try {
        ctx.transform.rotate(angle, center)
        drawImage(
            image = image,
            dstOffset = IntOffset(nw.x.roundToInt(), nw.y.roundToInt()),
            dstSize = IntSize(imageWidth, imageHeight),
            alpha = alpha,
            filterQuality = quality,
        )
    } finally {
        ctx.canvas.restore()
        ctx.size = prev
    }
}

/** Draws map tiles; the zoom of the last tile is taken as the current one. */
fun DrawScope.drawMapTiles(
    tiles: List<PathTiles.Tile>,
    project: (lat: Double, lon: Double) -> SitPathPlot.Pt,
    highZoomAlpha: Float = 0.55f,
) {
    // With no tiles there is no last tile to take the zoom from.
    if (tiles.isEmpty()) return
    // The last tile's longitude span sets the current zoom. PathTiles.sameTileZoom compares each
    // tile's span with it to decide its group.
    val zoomWidth = tiles.last().run { east - west }
    val highZoom = ArrayList<PathTiles.Tile>(tiles.size)
    val lowZoom = ArrayList<PathTiles.Tile>()
    for (tile in tiles) {
        val width = tile.east - tile.west
        if (PathTiles.sameTileZoom(width, zoomWidth)) highZoom.add(tile) else lowZoom.add(tile)
    }
    // When only one zoom is present, each tile is drawn with highZoomAlpha directly and no layer
    // is needed.
    if (lowZoom.isEmpty() || highZoom.isEmpty()) {
        // Only one zoom present: draw it directly with the given alpha.
        val layer = if (highZoom.isNotEmpty()) highZoom else lowZoom
        for (entry in layer) drawOneTile(entry, project, highZoomAlpha)
        return
    }
    // Mixed zooms: draw the other-zoom tiles first, the current zoom over them, and fade the
    // whole layer once.
    val paint = androidx.compose.ui.graphics.Paint().apply { alpha = highZoomAlpha }
    drawContext.canvas.saveLayer(Rect(0f, 0f, size.width, size.height), paint)
    try {
        // The other-zoom tiles go in first so the current-zoom tiles cover them where they
        // overlap.
        for (entry in lowZoom) drawOneTile(entry, project, 1f)
        for (entry in highZoom) drawOneTile(entry, project, 1f)
    } finally {
        // Restoring the layer composites it with the paint's alpha.
        drawContext.canvas.restore()
    }
}

/**
 * runCatching drops any failure from converting or drawing one tile, so the rest of the tiles
 * still draw.
 */
private fun DrawScope.drawOneTile(
    tile: PathTiles.Tile,
    project: (lat: Double, lon: Double) -> SitPathPlot.Pt,
    alpha: Float,
) {
    runCatching {
        drawMapRaster(
            image = tile.bitmap.asImageBitmap(),
            north = tile.north,
            west = tile.west,
            south = tile.south,
            east = tile.east,
            project = project,
            alpha = alpha,
        )
    }
}

/**
 * OFF fades the whole glyph to 0.38 alpha. The lens radius is 26% of the shell's smaller side.
 * VIEW fills the lens, and every other mode outlines it with the shell's stroke.
 */
private fun DrawScope.drawCameraGlyph(tint: Color, mode: MapCameraMarks) {
    val ink = if (mode == MapCameraMarks.OFF) tint.copy(alpha = 0.38f) else tint
    val shell = drawCameraShell(ink)
    val radius = min(shell.width, shell.height) * 0.26f
    val center = Offset(shell.left + shell.width / 2f, shell.top + shell.height / 2f)
    if (mode == MapCameraMarks.VIEW) {
        drawCircle(ink, radius, center, style = Fill)
    } else {
        drawCircle(ink, radius, center, style = shell.stroke)
    }
}

/**
 * Three horizontal bars with a vertical marker beside them. Example at w = 100: the bars run from
 * 32 to 68, and the marker sits at x = 80 when open or 20 when closed.
 */
private fun DrawScope.drawMoreChoicesGlyph(tint: Color, open: Boolean) {
    val w = size.width
    val h = size.height
    val line = w * 0.055f
    val left = w * 0.32f
    val right = w * 0.68f
    val center = h * 0.50f
    val spacing = h * 0.13f
    for (offset in -1..1) {
        val y = center + offset * spacing
        drawLine(tint, Offset(left, y), Offset(right, y), line, StrokeCap.Round)
    }
    val marker = w * 0.12f
    val x = if (open) right + marker else left - marker
    drawLine(tint, Offset(x, center - spacing), Offset(x, center + spacing), line, StrokeCap.Round)
}

/**
 * Draws the speaker over the plate's square, with a stroke of 5.5% of its side. It fades and loses
 * its sound arcs when off.
 */
private fun DrawScope.drawAlertSoundGlyph(tint: Color, open: Boolean) {
    val ink = if (open) tint else tint.copy(alpha = 0.38f)
    val side = size.minDimension
    drawSpeakerMark(
        tint = ink,
        open = open,
        topLeft = Offset.Zero,
        side = side,
        stroke = side * 0.055f,
    )
}

/**
 * Draws the camera shell, then a speaker centred inside it. side = 0.38h * 0.88 / 0.64, or about
 * 0.52h. At 100x100 the speaker stroke is 5.5 * 0.5225 * 0.9, about 2.59, so its thickness scales
 * with the smaller mark.
 */
private fun DrawScope.drawCameraAlertGlyph(tint: Color, open: Boolean) {
    val ink = if (open) tint else tint.copy(alpha = 0.38f)
    val shell = drawCameraShell(ink)
    val side = shell.height * 0.88f / 0.64f
    val center = Offset(shell.left + shell.width / 2f, shell.top + shell.height / 2f)
    drawSpeakerMark(
        tint = ink,
        open = open,
        topLeft = Offset(center.x - side * 0.495f, center.y - side * 0.50f),
        side = side,
        stroke = shell.stroke.width * (side / size.minDimension) * 0.90f,
    )
}

/**
 * Where the camera body was drawn, and with which stroke, so inner marks can be centred and
 * weighted to match.
 */
private class CameraShell(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val stroke: Stroke,
)

/**
 * Draws a rounded body 62% wide and 38% tall, centred horizontally with its top at 32%. A slanted
 * stroke rises 9% of the height from the body's top edge. The body geometry is returned.
 */
private fun DrawScope.drawCameraShell(tint: Color): CameraShell {
    val w = size.width
    val h = size.height
    val stroke = w * 0.055f
    val bodyW = w * 0.62f
    val bodyH = h * 0.38f
    val bodyX = (w - bodyW) / 2f
    val bodyY = h * 0.32f
    val lineStroke = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
    drawRoundRect(
        tint,
        Offset(bodyX, bodyY),
        Size(bodyW, bodyH),
        CornerRadius(w * 0.08f, w * 0.08f),
        style = lineStroke,
    )
    drawLine(
        tint,
        Offset(bodyX + bodyW * 0.16f, bodyY),
        Offset(bodyX + bodyW * 0.16f + bodyW * 0.26f, bodyY - h * 0.09f),
        strokeWidth = lineStroke.width,
        cap = StrokeCap.Round,
    )
    return CameraShell(bodyX, bodyY, bodyW, bodyH, lineStroke)
}

/**
 * The speaker outline is six points given as fractions of a side-by-side square at topLeft. When
 * open, two arcs of radius 16% and 28% of side sweep from -40 to 40 degrees, which faces right
 * around the cone.
 */
private fun DrawScope.drawSpeakerMark(
    tint: Color,
    open: Boolean,
    topLeft: Offset,
    side: Float,
    stroke: Float,
) {
    val lineStroke = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val backTop = topLeft.offsetAt(side, 0.15f, 0.39f)
    val neckTop = topLeft.offsetAt(side, 0.31f, 0.39f)
    val coneTop = topLeft.offsetAt(side, 0.49f, 0.18f)
    val coneBottom = topLeft.offsetAt(side, 0.49f, 0.82f)
    val neckBottom = topLeft.offsetAt(side, 0.31f, 0.61f)
    val backBottom = topLeft.offsetAt(side, 0.15f, 0.61f)
    val speaker = Path().apply {
        moveTo(backTop.x, backTop.y)
        lineTo(neckTop.x, neckTop.y)
        lineTo(coneTop.x, coneTop.y)
        lineTo(coneBottom.x, coneBottom.y)
        lineTo(neckBottom.x, neckBottom.y)
        lineTo(backBottom.x, backBottom.y)
        close()
    }
    drawPath(speaker, tint, style = lineStroke)
    if (!open) return
    val arc = topLeft.offsetAt(side, 0.51f, 0.50f)
    listOf(side * 0.16f, side * 0.28f).forEach { radius ->
        drawArc(
            tint,
            -40f,
            80f,
            useCenter = false,
            topLeft = Offset(arc.x - radius, arc.y - radius),
            size = Size(radius * 2f, radius * 2f),
            style = lineStroke,
        )
    }
}

/**
 * Scales fractional x and y by side and adds them to this point.
 */
private fun Offset.offsetAt(side: Float, x: Float, y: Float): Offset =
    Offset(this.x + side * x, this.y + side * y)

/** Zoomed-out face: a north lock with a route, or a shrunken heading dial with a route. */
private fun DrawScope.drawZoomedOut(tint: Color, bearingDeg: Float, northLock: Boolean) {
    // The north-locked face puts the N lock at 20% height with the route filling the lower 38% to
    // 94%. The travel face instead shows a shrunken heading dial over a shorter, thinner route.
    if (northLock) {
        drawNorthLock(tint, size.width / 2f, size.height * 0.20f, size.minDimension * 0.16f)
        drawRoute(tint, size.height * 0.38f, size.height * 0.94f)
    } else {
        val ctx = drawContext
        val prev = ctx.size
        ctx.canvas.save()
        try {
            // Scaling to 72% about the top centre shrinks the dial upward, which leaves the lower
            // band free for the route.
            ctx.transform.scale(0.72f, 0.72f, Offset(size.width / 2f, 0f))
            drawHeadingDial(bearingDeg, tint)
        } finally {
            ctx.canvas.restore()
            ctx.size = prev
        }
        drawRoute(tint, size.height * 0.60f, size.height * 0.98f, sizeRatio = 0.042f, insetRatio = 0.32f)
    }
}

/**
 * Index i names the direction at i * 45 degrees.
 */
private val DIAL_NAMES = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

/** Maps an angle to (-180, 180], measured from the top. */
private fun signedFromTop(deg: Float): Float {
    var d = deg % 360f
    if (d < 0f) d += 360f
    return if (d > 180f) d - 360f else d
}

/** Rotating face; only the fixed up arrow carries the bearing literally. */
private fun DrawScope.drawHeadingDial(bearingDeg: Float, tint: Color) {
    // The centre is at 92% of the height and the radius is 92% of the smaller side, so only the
    // upper part of the circle falls inside the canvas.
    val cx = size.width / 2f
    val cy = size.height * 0.92f
    val r = size.minDimension * 0.92f
    val fans = tint.copy(alpha = 0.55f)
    // Arc spanning 136 degrees across the top of the dial.
    drawArc(
        color = fans, startAngle = -180f + 22f, sweepAngle = 136f, useCenter = false,
        topLeft = Offset(cx - r, cy - r), size = Size(r * 2f, r * 2f),
        style = Stroke(1.6f, cap = StrokeCap.Round),
    )
    // Ticks every 15 degrees, turned by the bearing; only those near the top are drawn.
    for (deg in 0 until 360 step 15) {
        // This is the tick's offset from the top after turning by the bearing. Subtracting 90
        // converts it to canvas angles, where 0 points right. Example: with bearing 30, the
        // 45-degree tick lands 15 degrees right of the top.
        val signed = signedFromTop(deg - bearingDeg)
        if (abs(signed) > 64f) continue
        val a = Math.toRadians((signed - 90f).toDouble())
        val major = deg % 45 == 0
        val w = if (major) 2.0f else 1.3f
        val outer = r * 0.98f
        val inner = r * if (major) 0.84f else 0.90f
        // Alpha fades with distance from the top as 1 - |signed| / 72, floored at 0.35. At the
        // 64-degree cut-off that gives 0.11, raised to 0.35.
        drawLine(
            tint.copy(alpha = (1f - abs(signed) / 72f).coerceIn(0.35f, 1f)),
            Offset(cx + cos(a).toFloat() * inner, cy + sin(a).toFloat() * inner),
            Offset(cx + cos(a).toFloat() * outer, cy + sin(a).toFloat() * outer),
            strokeWidth = w, cap = StrokeCap.Round,
        )
    }
    // The labels need the platform Paint because text is drawn on the native canvas.
    val textPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        color = tint.toArgb()
    }
    val nc = drawContext.canvas.nativeCanvas
    for (i in DIAL_NAMES.indices) {
        // Labels beyond 58 degrees from the top are skipped.
        val signed = signedFromTop(i * 45f - bearingDeg)
        // Labels near the top only; the one straight ahead is larger and fully opaque.
        if (abs(signed) > 58f) continue
        val a = Math.toRadians((signed - 90f).toDouble())
        val rr = r * 0.62f
        val x = cx + cos(a).toFloat() * rr
        val y = cy + sin(a).toFloat() * rr
        // Only a label within 16 degrees of the top is enlarged to 30% of the height. The others
        // use 22%, with alpha 1 - |signed| / 70 clamped to 0.45 to 0.9; at 45 degrees that gives
        // 0.45 * 255 = 114.
        val cardinal = abs(signed) < 16f
        textPaint.textSize = size.height * if (cardinal) 0.30f else 0.22f
        textPaint.alpha =
            (255f * if (cardinal) 1f else (1f - abs(signed) / 70f)
                .coerceIn(0.45f, 0.9f)).toInt()
        // drawText places the baseline at y. Subtracting half of ascent plus descent centres the
        // glyphs vertically on the computed point.
        nc.drawText(DIAL_NAMES[i], x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
    }
    // This triangle is fixed and unaffected by the bearing, so it always marks the direction
    // straight ahead.
    val up = Path().apply {
        moveTo(size.width * 0.50f, size.height * 0.58f)
        lineTo(size.width * 0.64f, size.height * 0.78f)
        lineTo(size.width * 0.36f, size.height * 0.78f)
        close()
    }
    drawPath(up, tint, style = Fill)
}

/**
 * A larger N lock higher up, with a solid up arrow beneath it.
 */
private fun DrawScope.drawCloseNorth(tint: Color) {
    drawNorthLock(tint, size.width / 2f, size.height * 0.32f, size.minDimension * 0.22f)
    drawUpArrow(tint, size.height * 0.56f, size.height * 0.84f)
}

private fun DrawScope.drawNorthLock(
    tint: Color,
    cx: Float,
    cy: Float,
    side: Float,
) {
    // Two filled triangles sit at 1.15 * side either side of cx, with a bold N of size 1.35 * side
    // centred on (cx, cy).
    val locked = Fill
    val off = side * 1.15f
    val w = side * 0.7f
    fun tick(x: Float) {
        drawPath(
            Path().apply {
                moveTo(x, cy - w / 2f)
                // The apex is at the top and the base spans half of side, so each triangle points
                // up.
                lineTo(x + side * 0.5f / 2f, cy + w / 2f)
                lineTo(x - side * 0.5f / 2f, cy + w / 2f)
                close()
            },
            tint, style = locked,
        )
    }
    tick(cx - off); tick(cx + off)
    val np = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        color = tint.toArgb()
        textSize = side * 1.35f
    }
    drawContext.canvas.nativeCanvas.drawText(
        "N", cx, cy - (np.ascent() + np.descent()) / 2f, np,
    )
}

/**
 * A filled triangle from top to bottom, centred, with a base 32% of the canvas width.
 */
private fun DrawScope.drawUpArrow(tint: Color, top: Float, bottom: Float) {
    val cx = size.width / 2f
    val w = size.width * 0.16f
    drawPath(
        Path().apply {
            moveTo(cx, top)
            lineTo(cx + w, bottom)
            lineTo(cx - w, bottom)
            close()
        },
        tint, style = Fill,
    )
}

/**
 * Small route mark: a stepped line between [top] and [bottom] with a ring at each end.
 */
private fun DrawScope.drawRoute(
    tint: Color,
    top: Float,
    bottom: Float,
    sizeRatio: Float = 0.065f,
    insetRatio: Float = 0.24f,
) {
    // The span is floored at 1 so an inverted or zero band still gives a forward path. Example at
    // 100 px with top 38 and bottom 94: upper = 50.32, lower = 72.72.
    val sway = (bottom - top).coerceAtLeast(1f)
    val stroke = size.minDimension * sizeRatio
    val inset = size.width * insetRatio
    val side = size.width * (1f - insetRatio)
    val midpoint = (inset + side) / 2f
    val upper = top + sway * 0.22f
    val lower = top + sway * 0.62f
    // Each end ring has a radius of three quarters of the stroke. The path starts at the top of
    // the left ring and ends at the bottom of the right ring, so the line meets each ring instead
    // of crossing it.
    val channel = stroke * 0.75f
    val route = Path().apply {
        moveTo(inset, lower - channel)
        lineTo(inset, upper)
        lineTo(midpoint, upper)
        lineTo(midpoint, lower)
        lineTo(side, lower)
        lineTo(side, upper + channel)
    }
    drawPath(
        route,
        tint,
        style = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
    val target = Stroke(stroke, cap = StrokeCap.Round)
    drawCircle(tint, channel, Offset(inset, lower), style = target)
    drawCircle(tint, channel, Offset(side, upper), style = target)
}
