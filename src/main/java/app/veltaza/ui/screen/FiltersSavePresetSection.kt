/*
 * Draws the preset part of the filters screen: a hint line, saved presets laid out two per row as
 * chips, and a name field with a save button. Each chip reads its name and stored filter from
 * ui.presets and compares that filter with the current one. Taps go to vm.applyPreset and
 * deletions go to onDelete. The typed name is hoisted, so presetName comes in and each edit goes
 * back out through onPresetName, and the caller owns that text.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.veltaza.domain.FilterPreset
import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaOutlinedField

internal class FiltersSavePresetSection(
    private val ui: VeltazaUi,
    private val filter: FilterState,
    private val vm: VeltazaViewModel,
    private val onDelete: (FilterPreset) -> Unit,
    private val presetName: String,
    private val onPresetName: (String) -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = "${LanguageText.text("ui.tap.preset.load.long")} ${LanguageText.text("ui.save.current.filters.settings")}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Preset chips size to their content instead of the minimum touch target
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // chunked(2) groups presets into rows, so five presets give rows of 2, 2 and 1. An
                // empty preset list draws no rows at all.
                ui.presets.chunked(2).forEach { rowPresets ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // A chip is highlighted when its stored filter equals the current filter
                        // state. The delete action only hands the preset to onDelete and
                        // removes nothing here.
                        rowPresets.forEach { preset ->
                            PresetChip(
                                preset.name,
                                preset.filter == filter,
                                { vm.applyPreset(preset) },
                                { onDelete(preset) },
                                Modifier.weight(1f),
                            )
                        }
                        // Without this spacer, a lone chip in the last row would take the whole
                        // width through its weight of 1. The spacer takes the other half, so the
                        // chip lines up with chips in full rows.
                        if (rowPresets.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            VeltazaOutlinedField(
                presetName,
                onPresetName,
                LanguageText.text("ui.save.current"),
                Modifier.weight(1f),
            )
            // The name is trimmed before the check, so "  Work " is saved as "Work". Input that is
            // only whitespace does nothing and stays in the field.
            TextButton(
                onClick = {
                    val name = presetName.trim()
                    if (name.isNotBlank()) {
                        vm.savePreset(name)
                        // The field is cleared through the callback because its text is held by
                        // the caller, not by this section.
                        onPresetName("")
                    }
                },
            ) { Text(LanguageText.text("ui.save.label")) }
        }
    }
}
