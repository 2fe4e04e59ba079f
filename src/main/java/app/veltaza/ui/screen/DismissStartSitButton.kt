/*
 * Renders a text button that cancels starting a sit: clicking sets the shared start flag to false
 * and, unlike StartSitButton, starts nothing.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

@Composable
fun DismissStartSitButton(
    startSit: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = { startSit.value = false },
        content = content,
    )
}
