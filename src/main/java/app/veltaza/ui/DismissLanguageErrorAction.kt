/*
 * Wraps dismissLanguageError as a no-argument callback that calls it on each invocation.
 */
package app.veltaza.ui

private class DismissLanguageErrorAction(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.dismissLanguageError()
  }
}
