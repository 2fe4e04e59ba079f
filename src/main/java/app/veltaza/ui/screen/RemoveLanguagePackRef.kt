package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

/**
 * Zero-argument bound reference to removeLanguagePack; receiver must be a VeltazaViewModel.
 */
internal class RemoveLanguagePackRef(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as VeltazaViewModel).removeLanguagePack()
    }
}
