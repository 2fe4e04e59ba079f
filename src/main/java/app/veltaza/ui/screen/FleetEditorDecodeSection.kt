/*
 * Renders a tappable row that shows how many decode fields the fleet has, plus a trailing marker
 * and a muted hint beneath it. Tapping passes the current Fleet to the caller, and this section
 * never writes to the state.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText

@Composable
internal fun ColumnScope.FleetEditorDecodeSection(
    onOpenDecode: (Fleet) -> Unit,
    fleet: MutableState<Fleet>,
    decodeCount: Int,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenDecode(fleet.value) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            if (decodeCount == 0) LanguageText.text("display.none") else "$decodeCount fields",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Text("\u203a", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    Text(
        LanguageText.text("ui.optional.after.signature.matches"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
