/*
 * Serves as the drawing block of a Canvas. It captures the history list, range bounds, label text
 * and styles, a TextMeasurer, animated float holders and a state map, and on each draw pass
 * forwards them together with the DrawScope to one shared function. A drawing block receives no
 * Composer, only the scope.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * sparkHistAnim and sparkPeakAnim are MutableFloatState holders and sparkDraw is a
 * SnapshotStateMap, so their contents can differ between draw passes while the other fields stay
 * as constructed.
 */
class LiveScreensLambda27(
    @JvmField val n: Long,
    @JvmField val sparkHistAnim: MutableFloatState,
    @JvmField val volatileSpark: Boolean,
    @JvmField val hist: List<*>,
    @JvmField val minR: Long,
    @JvmField val textMeasurer: TextMeasurer,
    @JvmField val minLbl: String,
    @JvmField val textStyle: TextStyle,
    @JvmField val sparkPeakAnim: MutableFloatState,
    @JvmField val maxR: Long,
    @JvmField val sparkColor: Set<*>,
    @JvmField val sparkAvg: Set<*>,
    @JvmField val simple: Boolean,
    @JvmField val model: VeltazaViewModel,
    @JvmField val grown: Boolean,
    @JvmField val avgLbl: TextStyle,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val sparkDraw: SnapshotStateMap<*, *>,
) : Function1<DrawScope, Unit> {
    /**
     * This can run on every draw pass, so it repeats the same forwarding each time.
     */
    override operator fun invoke(Canvas: DrawScope) {
        // The DrawScope goes last, and the field order before it must line up with the target's
        // parameters.
        `$r8$lambda$_QaBOYlSJiDge0c9qglO3ydTTrc`(
            this.n, this.sparkHistAnim, this.volatileSpark, this.hist, this.minR,
            this.textMeasurer, this.minLbl, this.textStyle, this.sparkPeakAnim,
            this.maxR, this.sparkColor, this.sparkAvg, this.simple, this.model,
            this.grown, this.avgLbl, this.sort, this.trustedCount, this.sparkDraw,
            Canvas,
        )
    }
}
