package app.veltaza.ui

/**
 * Defers the update prompt through the view model when invoked.
 */
private class LaterAppUpdateAction(
  private val viewModel: VeltazaViewModel
) : Function0<Unit> {
  override fun invoke() {
    viewModel.laterAppUpdate()
  }
}
