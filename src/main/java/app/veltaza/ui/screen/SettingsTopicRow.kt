/*
 * Draws one tappable card row for a settings list: a title, an optional value line below it, and a
 * trailing chevron. The whole card is the click target, so a tap anywhere on it runs the caller's
 * onClick.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One row of the settings list: the [title], its current [value] under it when there is one, and
 * a chevron; a tap on the row calls [onClick].
 */
@Composable
internal fun SettingsTopicRow(title: String, value: String, onClick: () -> Unit) {
    // The clickable modifier comes after fillMaxWidth, so the touch area covers the full width of
    // the card, not just the text.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width left after the icon, so a long title
            // runs up against the chevron instead of pushing it off the row.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                // A blank value, such as the "" a topic with nothing to report passes, adds no
                // second line, so the row stays one line high.
                if (value.isNotBlank()) Note(value)
            }
            // A null contentDescription marks the chevron as decorative for accessibility
            // services, since the title already names the row.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
}
