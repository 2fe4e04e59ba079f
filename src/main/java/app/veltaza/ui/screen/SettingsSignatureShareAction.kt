/*
 * Callable object that sends each invocation on to vm.startSignatureShare, with no arguments.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class SettingsSignatureShareAction(
    private val vm: VeltazaViewModel,
) : () -> Unit {

    override fun invoke() {
        vm.startSignatureShare()
    }
}
