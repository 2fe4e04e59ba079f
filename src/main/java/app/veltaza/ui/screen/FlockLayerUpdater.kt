/*
 * Wraps the view model's flock layer refresh as a no-argument callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class FlockLayerUpdater(
    private val viewModel: VeltazaViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.updateFlockLayer()
  }
}
