/*
 * Renders the cancel button of a sit deletion prompt; pressing it sets the shared pending sit id
 * to null, which dismisses the prompt without deleting anything.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText

internal class DeleteSitDismissButton(
    private val deleteSitId: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton({ deleteSitId.value = null }) { Text(LanguageText.text("common.cancel")) }
    }
}
