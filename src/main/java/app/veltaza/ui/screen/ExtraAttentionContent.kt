/*
 * Keeps a list of attention kind and text pairs and draws them with ExtraAttentionCard when
 * invoked in a column.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class ExtraAttentionContent(
    private val attention: List<Pair<AttentionKind, String>>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ExtraAttentionCard(attention)
    }
}
