package app.veltaza.ui.component

import androidx.compose.ui.graphics.Path
import app.veltaza.domain.SitPathPlot

/** One per-frame result: the prepared plot, its blue and green paths, and the
 *  viewport they were laid out for. */
data class PathFrame(
    val prepared: SitPathPlot.Prepared?,
    val blue: Path?,
    val green: Path?,
    val laidFor: SitPathPlot.Viewport?,
)
