package app.veltaza.ui.screen

import androidx.compose.runtime.MutableState

import app.veltaza.ui.VeltazaViewModel

/** Refresh the SIT path for the current tile window while the path is held. */
internal class RefreshPathWindow(
    private val pathHeld: Boolean,
    private val vm: VeltazaViewModel,
    private val pathTileWindow: MutableState<DoubleArray?>,
) {
    suspend fun run() {
        if (!pathHeld) return
        // A null window means there are no bounds yet, so nothing is refreshed.
        val bounds = pathTileWindow.value ?: return
        // The array must hold at least four values, passed in index order 0 to 3.
        vm.refreshSitPathWindow(bounds[0], bounds[1], bounds[2], bounds[3])
    }
}
