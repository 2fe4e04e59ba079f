/*
 * Picks one AlertDialog per prompt state with a when over the prompt, and wires each button to an
 * action object built from the view model. A single remembered Later action is used as every
 * dialog's dismiss request and as each Later or OK button. Closing any state, whether by back,
 * outside tap, Later or OK, therefore goes through the same call.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.veltaza.domain.AppUpdatePrompt
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.ReleaseNotes

/**
 * The update prompt for each [AppUpdatePrompt] state: the offer with its release notes (update
 * now, later, or skip this version), the leave to install Android asks for, and the check's and
 * download's progress and outcomes. Closing it any other way is Later, which stops a check or
 * download still running.
 */
@Composable
internal fun AppUpdateDialog(prompt: AppUpdatePrompt, vm: VeltazaViewModel) {
    // Remembered per view model, so recompositions reuse one instance. It is passed both as
    // onDismissRequest and as a TextButton's onClick, so it serves as a () -> Unit.
    val later = remember(vm) { LaterAppUpdateAction(vm) }
    // The confirm button shared by the Current, Unreachable and Failed states. OK runs the same
    // Later action as a dismissal, so acknowledging an outcome and closing the dialog do the same
    // thing.
    val ok = @Composable { TextButton(later) { Text(LanguageText.text("ui.ok.label")) } }
    // Offer and Current are matched with is because they carry data (the release note, the version
    // name); the other states are compared as single values.
    when (prompt) {
        is AppUpdatePrompt.Offer -> AlertDialog(
            onDismissRequest = later,
            title = { Text("Veltaza ${prompt.note.versionName}") },
            text = { ReleaseNotes(prompt.note.notes) },
            confirmButton = { TextButton(remember(vm) { InstallOfferedUpdateAction(vm) }) { Text(LanguageText.text("update.now")) } },
            dismissButton = {
                Row {
                    // The skip-this-version button, remembered per view model like the other
                    // actions; Later sits beside it in the same row.
                    TextButton(remember(vm) { DismissAppUpdateAction(vm) }) { Text(LanguageText.text("update.dismiss")) }
                    TextButton(later) { Text(LanguageText.text("update.later")) }
                }
            },
        )
        // Allow shows no title; its confirm button, labelled with the title string, opens the
        // settings for installing unknown apps.
        AppUpdatePrompt.Allow -> AlertDialog(
            onDismissRequest = later,
            text = { Text(LanguageText.text("update.allow.body")) },
            confirmButton = { TextButton(remember(vm) { OpenUnknownInstallSettingsAction(vm) }) { Text(LanguageText.text("update.allow.title")) } },
            dismissButton = { TextButton(later) { Text(LanguageText.text("update.later")) } },
        )
        // Checking and Downloading share one dialog whose only button is Later. The title key
        // comes from comparing the prompt with Checking, so Downloading reads update.downloading.
        AppUpdatePrompt.Checking, AppUpdatePrompt.Downloading -> AlertDialog(
            onDismissRequest = later,
            title = { Text(LanguageText.text(if (prompt == AppUpdatePrompt.Checking) "update.checking" else "update.downloading")) },
            confirmButton = { TextButton(later) { Text(LanguageText.text("update.later")) } },
        )
        is AppUpdatePrompt.Current -> AlertDialog(
            onDismissRequest = later,
            title = { Text(LanguageText.text("update.current.title")) },
            text = { Text(LanguageText.text("update.current.body", mapOf("version" to prompt.versionName))) },
            confirmButton = ok,
        )
        AppUpdatePrompt.Unreachable, AppUpdatePrompt.Failed -> {
            // The key is a prefix; for example, Failed gives update.failed.title and
            // update.failed.body, and Unreachable gives the update.unreachable pair.
            val key = if (prompt == AppUpdatePrompt.Failed) "update.failed" else "update.unreachable"
            AlertDialog(
                onDismissRequest = later,
                title = { Text(LanguageText.text("$key.title")) },
                text = { Text(LanguageText.text("$key.body")) },
                confirmButton = ok,
            )
        }
    }
}
