package app.veltaza.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import app.veltaza.domain.MapFrame
import kotlin.math.abs

class CourseMotion {
    /**
     * Starts at NaN so shownDeg uses the target until the animation has a finite value.
     */
    val anim = Animatable(Float.NaN)
    var target: Double = Double.NaN          // course being animated toward
    val padPx: MutableFloatState = mutableFloatStateOf(0f)      // padding, px

    /** The currently shown course (the animation, not the raw target),
     *  wrapped by wrapCourse; falls back to the target while the animation
     *  has no finite value, and is NaN while the target isn't finite. */
    fun shownDeg(): Double {
        if (!target.isFinite()) return Double.NaN
        val v = anim.value.toDouble()
        return if (v.isFinite()) wrapCourse(v) else target
    }

    /** Negated shortest signed turn from the shown course to the target.
     *  Zero until both a target and a shown value are finite, and zero
     *  when the turn is negligible. */
    fun screenTurnDeg(): Float {
        val shown = shownDeg()
        if (!shown.isFinite() || !target.isFinite()) return 0f
        val turn = MapFrame.shortestTurn(target, shown)
        // Turns smaller than 0.05 in magnitude report 0, so tiny leftover differences don't
        // register as a turn.
        return if (abs(turn) < 0.05) 0f else (-turn).toFloat()
    }
}
