/*
 * Wraps the view model's sensor download confirmation as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class ConfirmSensorDownloadAction(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.confirmSensorDownload()
}
