/*
 * Emits two 36 dp icon buttons directly into the caller's layout, with no container of their own,
 * and sends each click straight to its callback without keeping any state.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Builds the rename/remove [IconButton] pair for a [BookmarkCard].
 */
@Composable
internal fun BookmarkCardActions(
    onRename: () -> Unit,
    onRemove: () -> Unit,
) {
    // Both buttons share one fixed size so they line up.
    IconButton(onClick = onRename, modifier = Modifier.size(36.dp)) {
        // The second argument to Icon is the content description that accessibility services read
        // aloud.
        Icon(Icons.Default.Edit, "Rename")
    }
    IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) {
        Icon(Icons.Default.Delete, "Remove from bookmarks")
    }
}
