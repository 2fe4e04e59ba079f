/*
 * Wraps the view model so its fleetName lookup can be passed wherever a plain String-to-String
 * function is expected.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

// Bound reference to VeltazaViewModel.fleetName.
private class FleetNameFunction(
  private val vm: VeltazaViewModel,
) : Function1<String, String> {
  public override operator fun invoke(id: String): String = vm.fleetName(id)
}
