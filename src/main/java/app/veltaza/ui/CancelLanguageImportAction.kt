/*
 * Wraps cancelLanguageImport as a no-argument callback that calls it on each invocation.
 */
package app.veltaza.ui

private class CancelLanguageImportAction(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.cancelLanguageImport()
  }
}
