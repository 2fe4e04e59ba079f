/*
 * Shows padded, muted body text when the outline has nothing to list, using emptyHint or
 * CLASS_EMPTY when that is null.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ClassOutlineViewEmptyHint(
    private val emptyHint: String?,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(
            text = emptyHint ?: CLASS_EMPTY,
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
