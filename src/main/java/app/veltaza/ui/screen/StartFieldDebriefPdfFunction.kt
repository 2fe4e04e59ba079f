/*
 * Exposes the view model's PDF field debrief start as a no-argument callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class StartFieldDebriefPdfFunction(
    private val model: VeltazaViewModel,
) : () -> Unit {
    operator override fun invoke() = model.startFieldDebriefPdf()
}
