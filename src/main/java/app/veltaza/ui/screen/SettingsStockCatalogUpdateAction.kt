/*
 * Callable object that sends each invocation on to vm.updateStockCatalogFromGitHub, with no
 * arguments.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class SettingsStockCatalogUpdateAction(
    private val vm: VeltazaViewModel,
) : () -> Unit {

    override fun invoke() {
        vm.updateStockCatalogFromGitHub()
    }
}
