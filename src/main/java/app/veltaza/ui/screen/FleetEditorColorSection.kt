/*
 * Renders a color picker bound to the fleet's color index, then a muted hint line.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText

@Composable
internal fun ColumnScope.FleetEditorColorSection(fleet: MutableState<Fleet>) {
    ColorPicker(
        selectedIndex = fleet.value.colorIndex,
        onSelect = { next -> fleet.value = fleet.value.copy(colorIndex = next) },
    )
    Text(
        LanguageText.text("ui.stock.colors.follow.class"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
