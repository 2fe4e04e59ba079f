/*
 * Turns starting the language template share into a no-argument callback, with instances equal per
 * model.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal data class StartLanguageTemplateShareAction(
    private val model: VeltazaViewModel
) : () -> Unit {
    override fun invoke() {
        model.startLanguageTemplateShare()
    }
}
