/*
 * Boolean callback that passes each new value, together with the captured row's id, to the view
 * model's setRadioAlert.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.WatchTarget
import app.veltaza.ui.VeltazaViewModel

internal class SetRadioAlertAction(private val vm: VeltazaViewModel, private val row: WatchTarget) :
    (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        vm.setRadioAlert(row.id, value)
    }
}
