package app.veltaza.ui.component

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import app.veltaza.domain.SitPathPlot

import kotlin.math.abs

/**
 * Reads one gesture off the raw touches.
 *
 * Once the accumulated pinch or drag passes the slop, every further change moves the camera
 * and is consumed. A gesture that never got that far counts as a tap; a second tap within
 * 280 ms clears the viewport and calls the toggle.
 */
internal suspend fun AwaitPointerEventScope.awaitHuntGestures(
    touch: Float,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<(SitPathPlot.Viewport?) -> Unit>,
    courseRef: MutableState<Double>,
    lastTapMs: MutableLongState,
    onToggleRef: MutableState<(() -> Unit)?>,
) {
    // Accepts a down already consumed elsewhere, so the gesture is still tracked here.
    val down = awaitFirstDown(requireUnconsumed = false)
    var drag = Offset.Zero
    var scale = 1f
    var travelled = false
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.none { it.pressed }) break  // the last finger is up
        val zoomChange = event.calculateZoom()
        val panChange = event.calculatePan()
        val centroid = event.calculateCentroid(useCurrent = true)
        if (!travelled) {
            scale *= zoomChange
            drag += panChange
            // Zoom and pan accumulate until either passes its slop; the first move applies the
            // whole total, e.g. zooms of 1.05 then 1.04 give 1.092, past .08.
            if (abs(1f - scale) > .08f || drag.getDistance() > touch) {
                moveHuntCamera(scale, drag, centroid, layoutRef, viewportRef, onViewportRef, courseRef)
                travelled = true
                event.changes.forEach { it.consume() }
            }
        } else {
            // Once travelled, each event moves the camera by its own change only.
            moveHuntCamera(zoomChange, panChange, centroid, layoutRef, viewportRef, onViewportRef, courseRef)
            event.changes.forEach { it.consume() }
        }
    }
    if (!travelled) {
        // That was a tap: a second one soon after clears the viewport.
        if (down.uptimeMillis - lastTapMs.longValue <= 280) {
            // Reset to zero so a third quick tap starts a new pair instead of counting as another
            // double tap.
            lastTapMs.longValue = 0L
            viewportRef.value = null
            onViewportRef.value(null)
            onToggleRef.value?.invoke()
        } else {
            lastTapMs.longValue = down.uptimeMillis
        }
    }
}
