/*
 * Renders the button that confirms a rename, closing the rename and sending the draft to the view
 * model.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import app.veltaza.ui.VeltazaViewModel

@Composable
fun RenameSitButton(
    vm: VeltazaViewModel,
    renaming: String,
    renameSitId: MutableState<String?>,
    renameDraft: MutableState<String>,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = {
            renameSitId.value = null
            vm.renameSit(renaming, renameDraft.value)
        },
        content = content,
    )
}
