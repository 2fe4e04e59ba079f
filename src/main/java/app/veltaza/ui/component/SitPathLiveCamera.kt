package app.veltaza.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.veltaza.domain.SitPathPlot
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.tan

/** The course a map's camera holds while a finger moves it (NaN for north up). */
internal data class CamCourse(val deg: Double)

/**
 * Takes the camera for a gesture: the working camera starts from the held viewport, or the view
 * [layoutRef] shows, and the first step's [zoom] and [pan] about [pivot] are applied to it.
 */
internal fun armLiveCamera(
    zoom: Float,
    pan: Offset,
    pivot: Offset,
    gesture: LiveGesture,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<((SitPathPlot.Viewport?) -> Unit)?>,
    courseRef: MutableState<CamCourse?>,
    motion: CourseMotion,
    paintTiles: Boolean,
) {
    val layout = layoutRef.value ?: return
    gesture.finger = true
    gesture.pending = null
    gesture.padPx.floatValue = motion.padPx.floatValue
    gesture.working = viewportRef.value ?: SitPathPlot.viewportOf(layout, courseRef.value?.deg ?: Double.NaN)
    dragLiveCamera(zoom, pan, pivot, gesture, layoutRef, viewportRef, onViewportRef, courseRef, motion, heavy = paintTiles)
}

/**
 * Moves the working camera by one step of the gesture: [zoom] about the ground under [pivot],
 * then [pan]. A [heavy] step hands the camera on at once, so the map is laid out anew; otherwise
 * it waits in pending and the picture already drawn is shifted to show it.
 */
internal fun dragLiveCamera(
    zoom: Float,
    pan: Offset,
    pivot: Offset,
    gesture: LiveGesture,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<((SitPathPlot.Viewport?) -> Unit)?>,
    courseRef: MutableState<CamCourse?>,
    motion: CourseMotion,
    heavy: Boolean,
) {
    val layout = layoutRef.value ?: return
    var camera = gesture.working ?: return
    if (zoom > 0f && zoom != 1f && pivot != Offset.Unspecified) {
        val (lat, lon) = groundUnder(layout, camera, pivot.x, pivot.y)
        camera = camera.zoomAbout(zoom, lat, lon)
    }
    if (pan != Offset.Zero) {
        camera = camera.panScreen(pan.x, pan.y, layout.metersPerPx / shiftScale(layout, camera), layout.courseDeg)
    }
    gesture.working = camera
    if (heavy) {
        gesture.pending = null
        viewportRef.value = camera
        onViewportRef.value?.invoke(camera)
    } else {
        gesture.pending = camera
        val s = shiftScale(layout, camera)
        val cx = (layout.plotLeft + layout.plotRight) / 2f
        val cy = (layout.plotTop + layout.plotBottom) / 2f
        val q = layout.project(camera.lat, camera.lon)
        gesture.shift.show(s, cx - s * (q.x - cx), cy - s * (q.y - cy), cx, cy)
    }
}

/**
 * Ends the gesture: the camera that waited is handed on, the finger is off, and [onPathFingerRef]
 * hears so. The shifted picture stays until the map is laid out for the new camera.
 */
internal fun releaseLiveCamera(
    gesture: LiveGesture,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<((SitPathPlot.Viewport?) -> Unit)?>,
    onPathFingerRef: MutableState<((Boolean) -> Unit)?>,
) {
    val camera = gesture.pending
    gesture.finger = false
    gesture.working = null
    gesture.pending = null
    gesture.padPx.floatValue = 0f
    if (camera != null && layoutRef.value != null) {
        viewportRef.value = camera
        onViewportRef.value?.invoke(camera)
    }
    onPathFingerRef.value?.invoke(false)
}

/**
 * Holds the box the working camera shows in [LiveGesture.heldTiles] and, when the map tiles that
 * cover it change, offers them to [onHeldTilesRef] as (x, y) at the zoom that fits about four
 * across.
 */
internal fun offerHeldTiles(
    gesture: LiveGesture,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    onHeldTilesRef: MutableState<((Set<Pair<Int, Int>>?) -> Unit)?>,
) {
    val layout = layoutRef.value ?: return
    val camera = gesture.pending ?: gesture.working ?: return
    val corners = listOf(
        groundUnder(layout, camera, layout.pictureLeft, layout.pictureTop),
        groundUnder(layout, camera, layout.pictureRight, layout.pictureTop),
        groundUnder(layout, camera, layout.pictureLeft, layout.pictureBottom),
        groundUnder(layout, camera, layout.pictureRight, layout.pictureBottom),
    )
    if (corners.any { (a, b) -> !a.isFinite() || !b.isFinite() }) return
    val window = doubleArrayOf(
        corners.minOf { it.first }.coerceAtLeast(-85.0), corners.maxOf { it.first }.coerceAtMost(85.0),
        corners.minOf { it.second }, corners.maxOf { it.second },
    )
    val before = gesture.heldTiles?.let(::heldCells)
    gesture.heldTiles = window
    val cells = heldCells(window)
    if (cells != before) onHeldTilesRef.value?.invoke(cells)
}

/** How much larger the working [camera] shows the ground than [layout] does. */
private fun shiftScale(layout: SitPathPlot.Layout, camera: SitPathPlot.Viewport): Float {
    val hw = (layout.plotRight - layout.plotLeft) / 2f
    val hh = (layout.plotBottom - layout.plotTop) / 2f
    val mpp = max(camera.halfWidthM / hw, camera.halfHeightM / hh)
    return if (mpp > 0f && mpp.isFinite()) layout.metersPerPx / mpp else 1f
}

/** The ground (latitude, longitude) at screen point [x], [y] of [layout] shifted to show [camera]. */
private fun groundUnder(layout: SitPathPlot.Layout, camera: SitPathPlot.Viewport, x: Float, y: Float): Pair<Double, Double> {
    val s = shiftScale(layout, camera)
    val cx = (layout.plotLeft + layout.plotRight) / 2f
    val cy = (layout.plotTop + layout.plotBottom) / 2f
    val q = layout.project(camera.lat, camera.lon)
    return layout.unproject(q.x + (x - cx) / s, q.y + (y - cy) / s)
}

/** The web map tiles (x, y) covering [window] (south, north, west, east) about four across. */
private fun heldCells(window: DoubleArray): Set<Pair<Int, Int>> {
    val span = (window[3] - window[2]).coerceAtLeast(1e-9)
    val z = floor(ln(4 * 360.0 / span) / ln(2.0)).toInt().coerceIn(0, 19)
    val n = 1 shl z
    fun col(lon: Double) = floor((lon + 180.0) / 360.0 * n).toInt().coerceIn(0, n - 1)
    fun row(lat: Double): Int {
        val r = Math.toRadians(lat)
        return floor((1.0 - ln(tan(r) + 1.0 / kotlin.math.cos(r)) / Math.PI) / 2.0 * n).toInt().coerceIn(0, n - 1)
    }
    val cells = HashSet<Pair<Int, Int>>()
    for (x in col(window[2])..col(window[3])) for (y in row(window[1])..row(window[0])) cells.add(x to y)
    return cells
}

/** Whether two courses are the same for a built path: equal, or both unset. */
internal fun sameCourse(a: Double, b: Double): Boolean = a == b || (!a.isFinite() && !b.isFinite())

/** Whether two cameras are the same for a built path. */
internal fun sameView(a: SitPathPlot.Viewport?, b: SitPathPlot.Viewport?): Boolean = a == b
