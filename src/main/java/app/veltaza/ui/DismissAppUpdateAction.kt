/*
 * Wraps dismissAppUpdate as a module-visible no-argument callback, calling it on each invocation.
 */
package app.veltaza.ui

internal class DismissAppUpdateAction(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.dismissAppUpdate()
  }
}
