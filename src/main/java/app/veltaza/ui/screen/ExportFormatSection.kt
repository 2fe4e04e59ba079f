/*
 * Renders the log export area: a line with log size and logging state, an export format block
 * wired to the view model, and a clear-log button behind a confirmation dialog. The caller owns
 * the dialog flag and the picker request; this code only sets them, writing "log" to exportPicker
 * to ask for the fleet picker.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.veltaza.domain.AppSettings
import app.veltaza.domain.ExportPick
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

/**
 * The size uses integer division by 1024, so 1536 bytes shows as 1 and anything under 1024 as 0.
 * The logging-off note is appended only when loggingEnabled is false.
 */
@Composable
fun ColumnScope.ExportFormatSection(
    ui: VeltazaUi,
    vm: VeltazaViewModel,
    settings: AppSettings,
    exporting: Boolean,
    onSaveToStorage: () -> Unit,
    exportPicker: MutableState<String?>,
    logKind: LogExportKind,
    logPick: ExportPick,
    confirmClear: MutableState<Boolean>,
) {
    // Log volume + logging state.
    Text(
        LanguageText.text(
            "reports.log",
            mapOf("n" to ui.logLines.toString(), "kb" to (vm.logBytes() / 1024).toString()),
        ) +
            if (settings.loggingEnabled) "" else "  " + LanguageText.text("ui.logging.off"),
        style = MaterialTheme.typography.bodySmall,
    )
    // The radio values come from a view-model flow collected with lifecycle awareness, so the
    // block recomposes when that flow emits.
    ExportFormatBlock(
        kind = logKind,
        radios = vm.logExportRadios.collectAsStateWithLifecycle().value,
        exporting = exporting,
        onKindChange = vm::setLogExportKind,
        onRadiosChange = vm::setLogExportRadios,
        onStart = vm::startExport,
        onShare = onSaveToStorage,
        perLineLabel = LanguageText.text("ui.one.detection.per.line"),
        pickLabel = exportPickLabel(logPick, ui.fleets),
        onPickFleet = { exportPicker.value = "log" },
    )
    // The button is disabled while exporting and only opens the dialog; nothing is deleted until
    // the dialog is confirmed.
    VeltazaActionButton(
        onClick = { confirmClear.value = true },
        modifier = Modifier.fillMaxWidth(),
        enabled = !exporting,
    ) {
        Text(LanguageText.text("ui.reset.clear.log"))
    }
    if (confirmClear.value) {
        // Confirm closes the dialog before calling clearLogs. Dismissing or cancelling only resets
        // the flag.
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear.value = false
                    vm.clearLogs()
                }) { Text(LanguageText.text("ui.clear.log.2")) }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear.value = false }) {
                    Text(LanguageText.text("common.cancel"))
                }
            },
            title = { Text(LanguageText.text("ui.clear.log")) },
            text = { Text(LanguageText.text("ui.deletes.log.files.phone")) },
        )
    }
}
