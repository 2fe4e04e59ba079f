/*
 * Returned from a DisposableEffect; dispose resets both sit path flags to false, even when a drag
 * or hold is still in progress.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.DisposableEffectResult

import app.veltaza.ui.VeltazaViewModel

// Clears the sit path drag and hold flags when the effect leaves composition.
internal class SitPathDisposable(
    private val vm: VeltazaViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.noteSitPathDrag(false)
        vm.noteSitPathHold(false)
    }
}
