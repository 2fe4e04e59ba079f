package app.veltaza.ui.component

import app.veltaza.domain.GpsSample
import app.veltaza.domain.SitPathPlot

/** What a map paints for one site: the samples, the dots on them, the frames and the ground. */
internal class GroundHold {
    /**
     * Each starts null and is set on its own, so any may still be missing.
     */
    var samples: List<GpsSample>? = null
    var dots: List<SitPathPlot.Dot>? = null
    var frames: List<GpsSample>? = null
    var ground: SitPathPlot.Ground? = null
}
