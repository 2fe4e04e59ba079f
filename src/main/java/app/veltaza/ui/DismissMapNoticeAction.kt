/*
 * Wraps dismissMapNotice on VeltazaViewModel as a no-argument callback, calling it on each
 * invocation.
 */
package app.veltaza.ui

private class DismissMapNoticeAction(
  private val vm: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    vm.dismissMapNotice()
  }
}
