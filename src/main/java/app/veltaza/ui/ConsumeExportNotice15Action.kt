/*
 * Calls consumeExportNotice on each invocation, just as the 13 and 17 variants do.
 */
package app.veltaza.ui

private class ConsumeExportNotice15Action(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.consumeExportNotice()
  }
}
