/*
 * Shows a text button labelled from the language table. A tap first sets the caller's shared
 * confirmation flag to false, then asks the view model to delete all sits.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

/**
 * The caller owns the confirmation state; this class only writes false into it.
 */
internal class DeleteAllButton(
    private val vm: VeltazaViewModel,
    private val confirmDeleteAllDelegate: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                confirmDeleteAllDelegate.value = false
                vm.deleteAllSits()
            },
            content = { Text(LanguageText.text("ui.delete.all")) },
        )
    }
}
