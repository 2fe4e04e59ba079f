/*
 * Wraps the view model so removeSpokenName can be passed as a two-argument callback that takes the
 * fleet id, then the network.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

// Bound reference to VeltazaViewModel.removeSpokenName.
private class RemoveSpokenNameFunction(
  private val vm: VeltazaViewModel,
) : Function2<String, String, Unit> {
  public override operator fun invoke(fleetId: String, network: String) {
    vm.removeSpokenName(fleetId, network)
  }
}
