package app.veltaza.ui

import app.veltaza.domain.OpenLivePath
import app.veltaza.domain.PathCameras
import app.veltaza.domain.SitFile

/**
 * The live path of [file] while it is the open sit, for the live pane's map: its fixes from its
 * start on, the radios it kept, and the cameras along its path (those the sit saved, else the
 * downloaded layers' along its track, as the path page counts them). Null for a saved sit or none.
 */
internal fun VeltazaViewModel.openLivePath(file: SitFile?): OpenLivePath? {
    val sit = file?.takeIf { it.summary.open } ?: return null
    val start = sit.summary.startAt
    val samples = sit.operatorPath.filter { it.at >= start }
    val s = app.config.settings
    val cameras = sit.pathCameras.ifEmpty { PathCameras.tally(samples, s.flockLayer, s.sensorLayer, app.flockIndex::near).cameras }
    return OpenLivePath(start, samples, sit.radios.map { it.toSighting() }, cameras)
}
