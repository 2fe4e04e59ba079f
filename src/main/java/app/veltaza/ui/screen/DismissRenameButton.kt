/*
 * Renders a text button that cancels a rename: clicking sets the shared sit id to null and, unlike
 * RenameSitButton, saves nothing.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

@Composable
fun DismissRenameButton(
    renameSitId: MutableState<String?>,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = { renameSitId.value = null },
        content = content,
    )
}
