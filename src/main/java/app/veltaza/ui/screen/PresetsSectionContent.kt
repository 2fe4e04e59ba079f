package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.FilterPreset
import app.veltaza.domain.FilterState
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The presets card of the filters menu: the preset chips and the "save current as" field. The
 * typed [saveName] and the preset waiting to be deleted stay with the screen, through the setters.
 */
@Composable
internal fun ColumnScope.PresetsSectionContent(
    state: VeltazaUi,
    filter: FilterState,
    vm: VeltazaViewModel,
    saveName: String,
    onSaveName: (String) -> Unit,
    onDelete: (FilterPreset) -> Unit,
) = with(FiltersSavePresetSection(state, filter, vm, onDelete, saveName, onSaveName)) { invoke() }
