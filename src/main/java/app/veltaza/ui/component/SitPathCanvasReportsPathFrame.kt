/*
 * Uses the given ground, or builds a new one from the samples, dots and frames when none is given.
 * It then prepares that ground for the canvas size, viewport, follow and course. It returns both,
 * so the caller can reuse the ground on later calls.
 */
package app.veltaza.ui.component

import app.veltaza.domain.GpsSample
import app.veltaza.domain.SitPathPlot

internal fun buildReportsPathFrame(
    reused: SitPathPlot.Ground?,
    samples: List<GpsSample>,
    dots: List<SitPathPlot.Dot>,
    frames: List<GpsSample>,
    minHalf: Float,
    width: Int,
    height: Int,
    view: SitPathPlot.Viewport?,
    follow: Float,
    course: Double
): Pair<SitPathPlot.Ground, SitPathPlot.Prepared?> {
    // A new model and ground are built only when reused is null.
    val shape = reused ?: SitPathPlot.ground(
        SitPathPlot.Model(samples, dots, 0.0, 0.0, "", frameSamples = frames, minHalfSpanM = minHalf)
    )
    val plan = SitPathPlot.prepare(
        shape, width, height,
        viewport = view, follow = follow, courseDeg = course, minHalfSpanM = minHalf, compactDots = false
    )
    return shape to plan
}
