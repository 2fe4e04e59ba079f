/*
 * Adapts acceptDisclaimer on VeltazaViewModel into a no-argument callback, called on each
 * invocation.
 */
package app.veltaza.ui

private class AcceptDisclaimerAction(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.acceptDisclaimer()
  }
}
