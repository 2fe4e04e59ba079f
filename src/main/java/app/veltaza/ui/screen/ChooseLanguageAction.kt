/*
 * Turns the view model's language choice into a String callback; data-class equality makes
 * instances with the same model equal.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal data class ChooseLanguageAction(
    private val model: VeltazaViewModel
) : (String) -> Unit {
    override fun invoke(language: String) {
        model.chooseLanguage(language)
    }
}
