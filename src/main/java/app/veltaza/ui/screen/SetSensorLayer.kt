/*
 * Boolean callback that passes its value to the view model's setSensorLayer.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class SetSensorLayer(private val vm: VeltazaViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setSensorLayer(enabled)
    }
}
