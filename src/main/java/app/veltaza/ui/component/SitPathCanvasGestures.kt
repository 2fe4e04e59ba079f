/*
 * Turns one pointer gesture into either a tap or a live camera move. It waits for the first down,
 * then reads each event in the Initial pass. Before the gesture engages, it adds up zoom and pan
 * to decide whether the fingers have moved enough. Once engaged, it arms the live camera and sends
 * every later frame's zoom, pan and centroid to dragLiveCamera. On lift it either releases the
 * camera or handles a single or double tap. All callbacks are read from the Ref states when they
 * are used, so the caller can swap them while a gesture is running.
 */
package app.veltaza.ui.component

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import app.veltaza.domain.SitPathPlot

import kotlin.math.abs

// One pointer gesture: a tap, a double tap that resets the view, or a pinch/pan that drives the live camera.
internal suspend fun AwaitPointerEventScope.trackSitPathGestures(
    slop: Float,
    layoutRef: MutableState<SitPathPlot.Layout?>,
    recordCameras: Boolean,
    gesture: LiveGesture,
    viewportRef: MutableState<SitPathPlot.Viewport?>,
    onViewportRef: MutableState<((SitPathPlot.Viewport?) -> Unit)?>,
    courseRef: MutableState<CamCourse?>,
    motion: CourseMotion,
    onPathFingerRef: MutableState<((Boolean) -> Unit)?>,
    onHeldTilesRef: MutableState<((Set<Pair<Int, Int>>?) -> Unit)?>,
    lastTapMs: MutableLongState,
    onToggleRef: MutableState<(() -> Unit)?>,
    tapRef: MutableState<(Offset) -> Unit>
) {
    // requireUnconsumed = false lets the gesture start even when a child has already consumed the
    // down event.
    val first = awaitFirstDown(requireUnconsumed = false)
    var zoomed = false
    // Holds the product of the zoom factors seen before engagement; for example, two frames at
    // 1.05 give 1.1025.
    var rotated = 1f
    var dragged = Offset.Zero
    // Follows the latest pressed position, so a tap is reported where the finger was last seen,
    // not where it first touched.
    var at = first.position
    try {
        while (true) {
            // The Initial pass lets this handler see and consume events before child handlers do.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val active = event.changes.filter { it.pressed }
            if (active.isEmpty()) {
                // An engaged gesture ends by releasing the camera and never counts as a tap.
                if (zoomed) {
                    releaseLiveCamera(gesture, layoutRef, viewportRef, onViewportRef, onPathFingerRef)
                    break
                }
                // Taps are timed by their down time; with a previous tap at 1000 ms and this one
                // at 1250 ms, the gap is 250 ≤ 280, so this is a double tap.
                val tapAt = first.uptimeMillis
                val lastTap = lastTapMs.longValue
                if (tapAt - lastTap <= 280L) {
                    // Setting lastTapMs to zero makes a quick third tap start a new pair instead
                    // of toggling again.
                    lastTapMs.longValue = 0L
                    gesture.finger = false
                    gesture.working = null
                    gesture.pending = null
                    gesture.padPx.floatValue = 0f
                    val geometry = layoutRef.value
                    if (geometry != null) {
                        // The shift is reset to the centre of the picture rectangle, but only when
                        // a layout exists.
                        gesture.shift.clear(
                            (geometry.pictureLeft + geometry.pictureRight) / 2f,
                            (geometry.pictureTop + geometry.pictureBottom) / 2f
                        )
                    }
                    // A null viewport, pushed both to the state and to the callback, returns to
                    // the default view.
                    viewportRef.value = null
                    onViewportRef.value?.invoke(null)
                    onToggleRef.value?.invoke()
                } else {
                    // A single tap records its down time so the next tap can be paired with it.
                    lastTapMs.longValue = tapAt
                    tapRef.value(at)
                }
                break
            }
            at = active.first().position
            val zoom = event.calculateZoom()
            val pan = event.calculatePan()
            val pivot = event.calculateCentroid(useCurrent = true)
            if (!zoomed) {
                rotated *= zoom
                dragged += pan
                // Engages on a second finger, on a total scale more than 8% away from 1, or on a
                // total pan beyond slop; with slop 8, pans (6,0) and (3,4) add up to (9,4), about
                // 9.85, which engages.
                val engaged =
                    active.size >= 2 ||
                    abs(1f - rotated) > 0.08f ||
                    dragged.getDistance() > slop
                if (engaged) {
                    zoomed = true
                    // Without a layout the gesture is still marked zoomed and its events are
                    // consumed, but armLiveCamera is not called.
                    if (layoutRef.value != null) {
                        // When recording cameras, held tiles are cleared, the camera is armed
                        // without painting tiles, the path-finger callback gets true, and held
                        // tiles are offered; otherwise the camera paints tiles.
                        if (recordCameras) {
                            gesture.heldTiles = null
                            armLiveCamera(
                                rotated, dragged, pivot, gesture, layoutRef,
                                viewportRef, onViewportRef, courseRef, motion,
                                paintTiles = false
                            )
                            onPathFingerRef.value?.invoke(true)
                            offerHeldTiles(gesture, layoutRef, onHeldTilesRef)
                        } else {
                            armLiveCamera(
                                rotated, dragged, pivot, gesture, layoutRef,
                                viewportRef, onViewportRef, courseRef, motion,
                                paintTiles = true
                            )
                        }
                    }
                    // Consuming the changes keeps children from also acting on the movement that
                    // engaged the gesture.
                    event.changes.forEach { it.consume() }
                }
            } else {
                // After engagement, each frame's incremental zoom and pan go on, and heavy is true
                // only when cameras are not recorded.
                dragLiveCamera(
                    zoom, pan, pivot, gesture, layoutRef,
                    viewportRef, onViewportRef, courseRef, motion,
                    heavy = !recordCameras
                )
                if (recordCameras) {
                    offerHeldTiles(gesture, layoutRef, onHeldTilesRef)
                }
                event.changes.forEach { it.consume() }
            }
        }
    } finally {
        // Runs on cancellation too, releasing the camera if the gesture was engaged and
        // gesture.finger is still true.
        if (zoomed && gesture.finger) {
            releaseLiveCamera(gesture, layoutRef, viewportRef, onViewportRef, onPathFingerRef)
        }
    }
}
