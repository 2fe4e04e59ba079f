/*
 * No-argument callback that calls the view model's updateFlockLayer each time.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

private class UpdateFlockLayer(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.updateFlockLayer()
    }
}
