/*
 * Draws one selectable row with a radio button, a title and a muted subtitle. The whole row, not
 * the button, handles taps.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** One choice among the sits: a radio button with the sit's title and a line about it. */
@Composable
fun SitChoiceRow(selected: Boolean, enabled: Boolean, title: String, subtitle: String, onClick: () -> Unit) {
    // selectable on the Row gives the full width radio-button semantics and sends taps to onClick.
    // When enabled is false, the row ignores taps.
    Row(
        Modifier.fillMaxWidth().selectable(selected = selected, enabled = enabled, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onClick leaves the button display-only, so each tap reaches the row's handler
        // once instead of being handled twice.
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Column {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
