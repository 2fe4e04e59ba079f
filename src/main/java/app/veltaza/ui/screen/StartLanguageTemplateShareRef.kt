package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound reference to startLanguageTemplateShare; a non-VeltazaViewModel receiver
 * fails on invoke.
 */
internal class StartLanguageTemplateShareRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    VeltazaViewModel::class.java,
    "startLanguageTemplateShare",
    "startLanguageTemplateShare()V",
    0
), Function0<Unit> {
    override fun invoke() {
        (receiver as VeltazaViewModel).startLanguageTemplateShare()
    }
}
