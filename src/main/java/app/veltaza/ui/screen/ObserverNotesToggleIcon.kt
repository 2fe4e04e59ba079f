/*
 * Shows the pencil icon for the observer notes toggle.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText

@Composable
internal fun ObserverNotesToggleIcon(editing: Boolean) {
    // The picture never changes; only its spoken description follows editing, offering to hide the
    // notes or to show them.
    Icon(
        Icons.Outlined.Edit,
        contentDescription = LanguageText.text(if (editing) "ui.hide.observer.notes" else "ui.observer.notes"),
    )
}
