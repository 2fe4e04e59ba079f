/*
 * Renders the button that confirms starting a sit. Clicking clears the shared start flag, then
 * asks the view model to start a sit named with the current draft text.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import app.veltaza.ui.VeltazaViewModel

@Composable
fun StartSitButton(
    vm: VeltazaViewModel,
    startSit: MutableState<Boolean>,
    sitNameDraft: MutableState<String>,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = {
            startSit.value = false
            vm.startSit(sitNameDraft.value)
        },
        content = content,
    )
}
