/*
 * Renders the cancel button of the delete-all prompt; pressing it only sets the shared confirm
 * flag to false, closing the prompt without asking the view model for anything.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText

internal class CancelDeleteAllButton(
    private val confirmDeleteAll: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton({ confirmDeleteAll.value = false }) { Text(LanguageText.text("common.cancel")) }
    }
}
