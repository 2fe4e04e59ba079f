/*
 * Wraps the view model's flock layer toggle as a (Boolean) -> Unit callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class FlockLayerSetter(
    private val viewModel: VeltazaViewModel,
) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    viewModel.setFlockLayer(enabled)
  }
}
