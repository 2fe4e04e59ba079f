/*
 * Draws the signature picker for sit exports inside a column, listing the fleets from the UI state
 * and marking the pick held in sitPick. Each new pick goes straight to the view model.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import app.veltaza.domain.ExportPick
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

class SitExportPickerContent(
    private val state: VeltazaUi,
    private val exporting: Boolean,
    private val model: VeltazaViewModel,
    private val sitPick: State<ExportPick>
) {
    @Composable
    fun ColumnScope.Content() {
        // Reading sitPick.value here makes the picker recompose when the pick changes, and the
        // picker is disabled while an export runs.
        ExportSignaturePicker(
            fleets = state.fleets,
            pick = sitPick.value,
            enabled = !exporting,
            onPick = model::setSitExportPick
        )
    }
}
