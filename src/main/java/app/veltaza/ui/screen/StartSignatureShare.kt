/*
 * Callable wrapper that starts signature sharing through the view model.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class StartSignatureShare(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.startSignatureShare()
    }
}
