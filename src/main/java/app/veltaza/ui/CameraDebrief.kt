package app.veltaza.ui

import app.veltaza.domain.FlockCamera

/** Returns the debriefed cameras built from the saved cameras. */
private class CameraDebrief(
    private val viewModel: VeltazaViewModel,
    private val savedCameras: List<FlockCamera>,
) {
    /**
     * The saved list is handed straight to the view model to debrief.
     */
    fun run() = viewModel.debriefCameras(savedCameras)
}
