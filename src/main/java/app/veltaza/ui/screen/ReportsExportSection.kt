/*
 * Renders the raw-log part of the reports screen: a size line, an export format block, and a
 * two-step clear action. State is hoisted: the caller owns `exportPicker` and `confirmClear`,
 * while the export radios come from a flow on the view model. Clearing takes two steps. The button
 * only raises `confirmClear`, and `vm.clearLogs()` runs only from the dialog's confirm button.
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
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

/** Log export controls, storage and export actions, and clearing of the raw log. */
@Composable
internal fun ColumnScope.ReportsExportSection(
    ui: VeltazaUi,
    vm: VeltazaViewModel,
    settings: AppSettings,
    exporting: Boolean,
    onSaveToStorage: () -> Unit,
    exportPicker: MutableState<String?>,
    logKind: State<LogExportKind>,
    logPick: State<String?>,
    omitMine: State<Boolean>,
    confirmClear: MutableState<Boolean>,
) {
    // Kilobytes use integer division, so 1536 bytes shows as 1 and anything under 1024 shows as 0.
    // The logging-off notice, led by two spaces, is appended only when `settings.loggingEnabled`
    // is false.
    Text(
        LanguageText.text("reports.log", mapOf("n" to ui.logLines.toString(), "kb" to (vm.logBytes() / 1024).toString())) + (if (settings.loggingEnabled) "" else "  " + LanguageText.text("ui.logging.off")),
        style = MaterialTheme.typography.bodySmall,
    )
    // The radio state is collected with lifecycle awareness, so it updates only while the screen's
    // lifecycle is active.
    val state by vm.logExportRadios.collectAsStateWithLifecycle()
    val kind = logKind.value
    // Every action goes straight to a view-model method or a caller callback. The pick dialog is
    // opened by setting the shared `exportPicker` to "log", which the caller's picker reads.
    ExportFormatBlock(
        kind = kind, state = state, exporting = exporting,
        onKind = vm::setLogExportKind, onPickKey = vm::setLogExportPickKey, onAll = vm::exportNow, onStorage = onSaveToStorage,
        note = LanguageText.text("ui.one.detection.per.line"), pickLabel = exportPickLabel(logPick.value, ui.fleets),
        onPickDialog = { exportPicker.value = "log" },
        omitMine = omitMine.value, onOmitMine = vm::setExportOmitMine,
    )
    VeltazaActionButton(
        {
            // This does not clear anything; it only shows the confirmation dialog below. The
            // button is disabled while an export runs.
            confirmClear.value = true
        },
        Modifier.fillMaxWidth(),
        enabled = !exporting,
        content = { Text(LanguageText.text("ui.reset.clear.log")) },
    )
    // Dismissing or cancelling only resets the flag. Confirming resets the flag before calling
    // `clearLogs`, so the dialog closes even if clearing is slow.
    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear.value = false
                    vm.clearLogs()
                }) { Text(LanguageText.text("ui.clear.log.2")) }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear.value = false }) { Text(LanguageText.text("common.cancel")) }
            },
            title = { Text(LanguageText.text("ui.clear.log")) },
            text = { Text(LanguageText.text("ui.deletes.log.files.phone")) },
        )
    }
}
