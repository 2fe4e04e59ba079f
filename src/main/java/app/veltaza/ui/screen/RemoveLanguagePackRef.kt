package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound reference to removeLanguagePack; receiver must be a VeltazaViewModel.
 */
internal class RemoveLanguagePackRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, VeltazaViewModel::class.java, "removeLanguagePack", "removeLanguagePack()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as VeltazaViewModel).removeLanguagePack()
    }
}
