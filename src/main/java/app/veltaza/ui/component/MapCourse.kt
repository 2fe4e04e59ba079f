package app.veltaza.ui.component

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import app.veltaza.domain.MapFrame
import app.veltaza.domain.SitPathPlot
import kotlin.math.abs

/**
 * Shortest-arc smoothing of a heading toward a raw (unwrapped) [target].
 *
 * Working unbounded keeps the tween inside one unwrap per [target] change: re-
 * wrapping every frame would jump 359°→0° instead of turning 1° through north.
 * The result is wrapped into [0, 360) for display.
 *
 * Returns **NaN** while [target] is NaN/∞ (unestablished); while the eased
 * value itself is not yet finite, the raw [target] is returned.
 */
@Composable
fun rememberEasedCourse(target: Double): Double {
    val anim = remember {
        Animatable(if (target.isFinite()) target.toFloat() else Float.NaN)
    }
    val lastAt = remember { mutableLongStateOf(0L) }
    // Keyed on target, so each new value cancels the running ease and continues from where it
    // stopped.
    LaunchedEffect(target) { easeToward(anim, target, lastAt) }
    return if (target.isFinite()) {
        val deg = anim.value.toDouble()
        if (deg.isFinite()) wrapCourse(deg) else target
    } else {
        Double.NaN
    }
}

/**
 * Smoothed heading **plus the screen-rotation padding** to reserve for that
 * turn, held in one [CourseMotion].
 *
 * A new raw [target] re-derives the padding in the same composition pass the
 * value animation restarts; the padding drops back to zero once the ease ends.
 */
@Composable
fun rememberCourseMotion(target: Double, marginX: Float, marginY: Float): CourseMotion {
    val motion = remember { CourseMotion() }
    val lastAt = remember { mutableLongStateOf(0L) }
    val margins = remember { floatArrayOf(0f, 0f) }
    // Raw bits of the target the padding was last derived for.
    val padKey = remember { mutableLongStateOf(Long.MIN_VALUE) }
    margins[0] = marginX
    margins[1] = marginY
    motion.target = target
    // Every non-finite target shares the canonical NaN bit pattern.
    val key = if (target.isFinite()) target.toRawBits() else 0x7FF8000000000000L
    if (padKey.longValue != key) {
        val from = motion.anim.value.toDouble()
        // Measured from the current eased value, so a restart mid-turn pads only the arc still
        // left to turn.
        val turning = if (from.isFinite() && target.isFinite()) abs(MapFrame.shortestTurn(from, target)) else 0.0
        motion.padPx.floatValue = SitPathPlot.rotationPadPx(turning, margins[0] / 2f, margins[1] / 2f)
        padKey.longValue = key
    }
    LaunchedEffect(target) {
        easeToward(motion.anim, target, lastAt)
        // Reached only when the ease finishes. A cancelled ease leaves the padding to be
        // re-derived for the new target.
        motion.padPx.floatValue = 0f
    }
    return motion
}

/**
 * Eases [anim] along the shortest arc toward [target] over a duration derived
 * from the time since the previous step, then re-wraps the value into [0, 360).
 */
private suspend fun easeToward(
    anim: Animatable<Float, *>,
    target: Double,
    lastAt: MutableLongState,
) {
    if (target.isInfinite() || target.isNaN()) {
        // Clearing lastAt, with the NaN value, makes the next finite target snap straight to it
        // instead of easing.
        anim.snapTo(Float.NaN)
        lastAt.longValue = 0L
        return
    }
    val from = anim.value.toDouble()
    val now = SystemClock.uptimeMillis()
    // Zero marks the first step, or the first after a non-finite target.
    val dt = if (lastAt.longValue == 0L) 0L else now - lastAt.longValue
    lastAt.longValue = now
    if (from.isInfinite() || from.isNaN()) {
        anim.snapTo(target.toFloat())
        return
    }
    val turn = MapFrame.shortestTurn(from, target)
    // Turns under 1° snap rather than animate.
    if (abs(turn) < 1.0) {
        anim.snapTo(wrapCourse(target).toFloat())
        return
    }
    // Linear easing keeps frame-to-frame increments even across the turn.
    val next = from + turn
    anim.animateTo(
        targetValue = next.toFloat(),
        animationSpec = tween(
            durationMillis = MapFrame.courseTurnMs(dt),
            easing = LinearEasing,
        ),
    )
    // Re-wraps so the stored value stays in [0, 360) between eases, e.g. 350 + 20 eases to 370 and
    // is stored as 10. A new target cancels the tween before this runs, so the next ease can start
    // from an unwrapped value.
    anim.snapTo(wrapCourse(anim.value.toDouble()).toFloat())
}

/** Wraps an unbounded degree value into [0, 360). */
internal fun wrapCourse(deg: Double): Double = (deg % 360.0).let { if (it < 0.0) it + 360.0 else it }
