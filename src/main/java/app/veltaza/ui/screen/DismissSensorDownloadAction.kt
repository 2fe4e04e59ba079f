/*
 * Wraps the view model's sensor download dismissal as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class DismissSensorDownloadAction(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissSensorDownload()
}
