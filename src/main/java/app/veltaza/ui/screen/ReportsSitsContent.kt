/*
 * Draws the sits card and, over it, the prompts its buttons open. The card and the prompts share
 * the caller's MutableState values: a true flag or a non-null sit id opens a prompt, and
 * dismissing it resets the value to false or null. Each prompt is checked on its own, so states
 * set together show their dialogs together.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The sits card: the open sit or the saved ones to choose from, and the start, rename, delete
 * and delete-all prompts its buttons raise through the caller's states.
 */
@Composable
internal fun ColumnScope.ReportsSitsContent(
    ui: VeltazaUi,
    vm: VeltazaViewModel,
    exporting: Boolean,
    sitNameDraft: MutableState<String>,
    startSit: MutableState<Boolean>,
    renameSitId: MutableState<String?>,
    renameDraft: MutableState<String>,
    deleteSitId: MutableState<String?>,
    confirmDeleteAll: MutableState<Boolean>,
) {
    // The card content is built with the same states its buttons write to, then invoked with this
    // ColumnScope so it lays out in the caller's column.
    ReportsSectionCardContent(ui, vm, exporting, sitNameDraft, startSit, renameSitId, renameDraft, deleteSitId, confirmDeleteAll)(this)
    // The start prompt edits sitNameDraft through SitNameSection, and both buttons get startSit so
    // they can close it.
    if (startSit.value) {
        AlertDialog(
            onDismissRequest = { startSit.value = false },
            text = { SitNameSection(ui, sitNameDraft) },
            confirmButton = { StartSitButton(vm, startSit, sitNameDraft) { Text(LanguageText.text("ui.start.sit")) } },
            dismissButton = { DismissStartSitButton(startSit) { Text(LanguageText.text("common.cancel")) } },
        )
    }
    // The non-null id is the sit being renamed. It is handed to RenameSitButton along with the
    // state and the draft.
    renameSitId.value?.let { renaming ->
        AlertDialog(
            onDismissRequest = { renameSitId.value = null },
            title = { Text(LanguageText.text("ui.rename.sit")) },
            text = { RenameDraftField(renameDraft) },
            confirmButton = { RenameSitButton(vm, renaming, renameSitId, renameDraft) { Text(LanguageText.text("ui.rename.label")) } },
            dismissButton = { DismissRenameButton(renameSitId) { Text(LanguageText.text("common.cancel")) } },
        )
    }
    // Confirming clears deleteSitId before vm.deleteSit(id) runs. The id was already captured by
    // let, so clearing the state first does not lose it.
    deleteSitId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteSitId.value = null },
            title = { Text(LanguageText.text("ui.delete.sit")) },
            text = { Text(LanguageText.text("ui.removes.saved.sit.phone")) },
            confirmButton = {
                TextButton({ deleteSitId.value = null; vm.deleteSit(id) }) { Text(LanguageText.text("btn.delete")) }
            },
            dismissButton = { DeleteSitDismissButton(deleteSitId)() },
        )
    }
    // Delete-all is a plain flag, because it targets no single sit.
    if (confirmDeleteAll.value) {
        AlertDialog(
            onDismissRequest = { confirmDeleteAll.value = false },
            title = { Text(LanguageText.text("ui.delete.all.sits.2")) },
            text = { Text(LanguageText.text("ui.removes.saved.sits.phone")) },
            confirmButton = { ConfirmDeleteAllButton(vm, confirmDeleteAll)() },
            dismissButton = { CancelDeleteAllButton(confirmDeleteAll)() },
        )
    }
}
