/*
 * Shows the fleet picker for log exports, with the caller's logPick as the current selection. It
 * is disabled while exporting, and each choice goes straight to setLogExportPick.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.ExportPick
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

@Composable
fun ColumnScope.ExportSignatureSection(
    ui: VeltazaUi,
    exporting: Boolean,
    vm: VeltazaViewModel,
    logPick: ExportPick,
) {
    ExportSignaturePicker(
        fleets = ui.fleets,
        pick = logPick,
        enabled = !exporting,
        onPick = vm::setLogExportPick,
    )
}
