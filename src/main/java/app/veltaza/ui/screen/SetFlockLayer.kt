/*
 * Boolean callback that passes its value to the view model's setFlockLayer.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

private class SetFlockLayer(private val vm: VeltazaViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setFlockLayer(enabled)
    }
}
