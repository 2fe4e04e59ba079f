/*
 * Renders the confirm button of the delete-all prompt, which shares its visibility flag with
 * CancelDeleteAllButton.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

internal class ConfirmDeleteAllButton(
    private val model: VeltazaViewModel,
    private val confirmDeleteAll: MutableState<Boolean>,
) {
    /**
     * The flag is set to false before deleteAllSits is called, so the prompt is already closed
     * when the deletion request runs.
     */
    private fun deleteAll() { confirmDeleteAll.value = false; model.deleteAllSits() }

    @Composable
    operator fun invoke() {
        TextButton({ deleteAll() }) { Text(LanguageText.text("ui.delete.label")) }
    }
}
