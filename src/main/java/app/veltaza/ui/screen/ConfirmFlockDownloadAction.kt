/*
 * Wraps the view model's flock download confirmation as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class ConfirmFlockDownloadAction(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.confirmFlockDownload()
}
