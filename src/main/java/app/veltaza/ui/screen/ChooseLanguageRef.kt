package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to chooseLanguage; invoke throws ClassCastException unless receiver is a
 * VeltazaViewModel.
 */
internal class ChooseLanguageRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, VeltazaViewModel::class.java, "chooseLanguage", "chooseLanguage(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    override fun invoke(language: String) {
        (receiver as VeltazaViewModel).chooseLanguage(language)
    }
}
