package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

/**
 * Zero-argument bound reference to startLanguageTemplateShare; a non-VeltazaViewModel receiver
 * fails on invoke.
 */
internal class StartLanguageTemplateShareRef(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as VeltazaViewModel).startLanguageTemplateShare()
    }
}
