/*
 * No-argument callback that calls the view model's updateSensorLayer each time.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class UpdateSensorLayer(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.updateSensorLayer()
    }
}
