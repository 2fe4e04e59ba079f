package app.veltaza.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The tonal button for an action inside a card (export, share, clear, start). Callers fill it
 * through [content] or, by name, [label]; both go in the button's row, [label] first.
 */
@Composable
fun VeltazaActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable RowScope.() -> Unit = {},
    content: @Composable RowScope.() -> Unit = {},
) {
    FilledTonalButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        label()
        content()
    }
}
