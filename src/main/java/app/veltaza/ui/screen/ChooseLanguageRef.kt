package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

/**
 * Bound reference to chooseLanguage; invoke throws ClassCastException unless receiver is a
 * VeltazaViewModel.
 */
internal class ChooseLanguageRef(private val receiver: Any?) : Function1<String, Unit> {
    override fun invoke(language: String) {
        (receiver as VeltazaViewModel).chooseLanguage(language)
    }
}
