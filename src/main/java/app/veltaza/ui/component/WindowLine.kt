package app.veltaza.ui.component

import androidx.compose.ui.graphics.Path
import app.veltaza.domain.SitPathPlot

/** A [SitPathPlot.Prepared] path set together with its blue and green [Path]s. */
internal class WindowLine(val prepared: SitPathPlot.Prepared, val blue: Path, val green: Path)
