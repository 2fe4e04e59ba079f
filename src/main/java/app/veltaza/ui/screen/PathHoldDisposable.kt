package app.veltaza.ui.screen

import androidx.compose.runtime.DisposableEffectResult

import app.veltaza.ui.VeltazaViewModel

/** Clear the path drag and hold flags when the effect is disposed. */
class PathHoldDisposable(private val vm: VeltazaViewModel) : DisposableEffectResult {
    /**
     * Both flags are reset so a disposed effect never leaves a drag or hold flag set.
     */
    override fun dispose() {
        vm.noteSitPathDrag(false)
        vm.noteSitPathHold(false)
    }
}
