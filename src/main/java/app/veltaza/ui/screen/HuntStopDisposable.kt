/*
 * Stops the view model's hunt when the effect returning it leaves composition.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import app.veltaza.ui.VeltazaViewModel

internal class HuntStopDisposable(private val vm: VeltazaViewModel) : DisposableEffectResult {
    override fun dispose() {
        vm.stopHunt()
    }
}
