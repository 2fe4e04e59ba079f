package app.veltaza.ui.screen

import androidx.lifecycle.viewModelScope
import app.veltaza.ui.VeltazaViewModel
import kotlinx.coroutines.launch

/** The sits card's end button: ends the open sit, which becomes the selected saved sit. */
internal class EndSitAction(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() {
        vm.viewModelScope.launch { vm.app.sits.end() }
    }
}
