package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

/**
 * Wraps vm.updateSensorLayer as a no-argument callback.
 */
private class UpdateSensorLayer(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.updateSensorLayer()
    }
}
