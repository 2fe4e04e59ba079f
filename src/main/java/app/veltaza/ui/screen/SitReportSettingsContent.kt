/*
 * Lays out the sit report section of a column. Two side-by-side buttons build and copy the report
 * above a caption drawn from the UI state. Two switches set debrief display options, each followed
 * by a caption, and a last button copies a short note. The three action buttons are disabled while
 * an export is running. Switch changes go through the view model's updateSettings, which is handed
 * a transform of the settings rather than a finished settings object.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaSwitch

class SitReportSettingsContent(
    private val state: VeltazaUi,
    private val model: VeltazaViewModel,
    private val exporting: Boolean,
    private val settings: AppSettings
) {
    @Composable
    fun ColumnScope.Content() {
        // Both buttons take weight 1f, so they split the row width equally with 8 dp between them.
        // Top alignment keeps their tops level if one label wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            VeltazaActionButton(
                onClick = model::buildSitReport,
                modifier = Modifier.weight(1f),
                enabled = !exporting
            ) {
                Text(sitBuildSitRepText())
            }
            VeltazaActionButton(
                onClick = model::copySitReport,
                modifier = Modifier.weight(1f),
                enabled = !exporting
            ) {
                Text(sitCopyText())
            }
        }
        // The caption is built from the current UI state, so it follows state changes on
        // recomposition.
        Text(
            text = sitReportCaption(state),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label takes all remaining width with weight 1f, which pushes the switch to the
            // row's end.
            Text(
                text = LanguageText.text("ui.show.unmatched.rotating.ble"),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // The switch shows the settings value passed into this class. The copy changes only
            // this one flag and keeps every other field of the settings it is given.
            VeltazaSwitch(
                settings.debriefShowUnmatchedRandomBle,
                { checked -> model.updateSettings { it.copy(debriefShowUnmatchedRandomBle = checked) } }
            )
        }
        Text(
            text = LanguageText.text("ui.unmatched.bluetooth.changes.address"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = LanguageText.text("ui.show.all.radios"),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // Same pattern as the switch above, for debriefShowAllRadios.
            VeltazaSwitch(
                settings.debriefShowAllRadios,
                { checked -> model.updateSettings { it.copy(debriefShowAllRadios = checked) } }
            )
        }
        Text(
            text = LanguageText.text("ui.lists.every.radio.off"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Spans the full width, unlike the paired buttons above, and like them it is disabled
        // during an export.
        VeltazaActionButton(
            onClick = model::copySitNote,
            modifier = Modifier.fillMaxWidth(),
            enabled = !exporting
        ) {
            Text(sitCopyNoteText())
        }
        Text(
            text = LanguageText.text("ui.short.note.pasting.into"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
