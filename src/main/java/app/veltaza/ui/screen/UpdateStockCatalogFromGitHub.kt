/*
 * Callable wrapper that asks the view model to update the stock catalog.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class UpdateStockCatalogFromGitHub(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.updateStockCatalogFromGitHub()
    }
}
