package app.veltaza.ui.component

import androidx.compose.ui.graphics.Path
import app.veltaza.domain.SitPathPlot

/** Path accumulator: a linked segment continues the open subpath, anything
 *  else starts a new one. */
internal class PathDrive(val path: Path) : SitPathPlot.DriveSink {
    private var open = false

    override fun segment(ax: Float, ay: Float, bx: Float, by: Float, linked: Boolean) {
        // A linked segment still needs a moveTo when no subpath is open yet.
        if (!linked || !open) {
            path.moveTo(ax, ay)
            open = true
        }
        path.lineTo(bx, by)
    }
}
