/*
 * Wraps the view model's map-camera cycling as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class CycleMapCamerasAction(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
    override fun invoke(): Unit {
        viewModel.cycleMapCameras()
    }
}
