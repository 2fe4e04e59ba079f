package app.veltaza.ui.component

import androidx.compose.ui.graphics.Path
import app.veltaza.domain.GpsSample
import app.veltaza.domain.SitPathPlot

/**
 * Built overlay paths together with the layout inputs they were built from.
 *
 * [samples]/[dots]/[frames], [minHalf], [width]/[height], [viewport], [course] and [follow] are kept so that
 * [sameLayout] can tell whether a newly computed layout still matches and the paths can be reused.
 */
internal data class StrokedPath(
    val prepared: SitPathPlot.Prepared,
    val blue: Path,
    val green: Path,
    val samples: List<GpsSample>,
    val dots: List<SitPathPlot.Dot>,
    val frames: List<GpsSample>,
    val minHalf: Float,
    val width: Int,
    val height: Int,
    val viewport: SitPathPlot.Viewport?,
    val course: Double,
    val follow: Float,
    val pad: Float,
) {
    /** True when a freshly computed layout matches this one closely enough to reuse the built overlay. */
    fun sameLayout(
        samples: List<GpsSample>,
        dots: List<SitPathPlot.Dot>,
        frames: List<GpsSample>,
        minHalf: Float,
        width: Int,
        height: Int,
        viewport: SitPathPlot.Viewport?,
        course: Double,
        follow: Float,
    ) = this.width == width && this.height == height && this.minHalf == minHalf && this.follow == follow &&
        sameCourse(this.course, course) && sameView(this.viewport, viewport) &&
        (this.samples === samples || this.samples == samples) &&
        (this.dots === dots || this.dots == dots) &&
        (this.frames === frames || this.frames == frames)
}
