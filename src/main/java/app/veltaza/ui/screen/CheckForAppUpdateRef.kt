package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

// Bound reference to VeltazaViewModel.checkForUpdates.
internal class CheckForAppUpdateRef(private val receiver: Any?) : Function0<Unit> {
    /**
     * The receiver is cast here, so a null or non-VeltazaViewModel receiver fails on invoke,
     * not at construction.
     */
    override fun invoke() {
        (receiver as VeltazaViewModel).checkForUpdates()
    }

}
