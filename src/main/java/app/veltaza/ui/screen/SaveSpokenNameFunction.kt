/*
 * Wraps the view model so saveSpokenName can be passed as a three-argument callback. The arguments
 * keep the order fleet id, network, label.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

// Bound reference to VeltazaViewModel.saveSpokenName.
private class SaveSpokenNameFunction(
  private val vm: VeltazaViewModel,
) : Function3<String, String, String, Unit> {
  public override operator fun invoke(
    fleetId: String,
    network: String,
    label: String,
  ) {
    vm.saveSpokenName(fleetId, network, label)
  }
}
