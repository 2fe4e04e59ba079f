package app.veltaza.ui.component

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** Shift applied to the last drawn picture: a scale together with an origin
 *  and a centre point. Identity when the scale is 1 and origin equals centre. */
internal class PictureShift {
    var scale = 1f
    var originX = 0f
    var originY = 0f
    var centerX = 0f
    var centerY = 0f

    /** Bumped whenever the shift changes, so readers of this state are invalidated. */
    val revision: MutableIntState = mutableIntStateOf(0)

    fun idle(): Boolean = scale == 1f && originX == centerX && originY == centerY

    /** Resets to identity at the given point. */
    fun clear(x: Float, y: Float) {
        // Already identity at this point, so skip the reset and the revision bump.
        if (idle() && centerX == x && centerY == y) return
        scale = 1f
        originX = x
        originY = y
        centerX = x
        centerY = y
        revision.intValue++
    }

    fun show(s: Float, nx: Float, ny: Float, pcx: Float, pcy: Float) {
        // Zero, negative, infinite or NaN scales fall back to 1.
        val sc = if (s > 0f && !s.isInfinite() && !s.isNaN()) s else 1f
        // Unchanged values return early so revision is not bumped and readers are not invalidated.
        if (scale == sc && originX == nx && originY == ny && centerX == pcx && centerY == pcy) return
        scale = sc
        originX = nx
        originY = ny
        centerX = pcx
        centerY = pcy
        revision.intValue++
    }
}
