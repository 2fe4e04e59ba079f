/*
 * Exposes the view model's AI export start as a no-argument callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class StartAiExportFunction(
    private val model: VeltazaViewModel,
) : () -> Unit {
    operator override fun invoke() = model.startAiExport()
}
