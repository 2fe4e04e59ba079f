/*
 * Wraps the view model's flock download dismissal as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class DismissFlockDownloadAction(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissFlockDownload()
}
