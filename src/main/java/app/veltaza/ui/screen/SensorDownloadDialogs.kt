/*
 * Raises at most one download question at a time, for the flock list or the other sensors list.
 * DownloadQuestion builds the dialog from a list's cache, its text keys and the confirm and
 * dismiss actions made from vm.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

/**
 * The question before a camera list downloads, for whichever list asks: its size and where it
 * stays, with Download (or Update, for a list already saved) and Not now.
 */
@Composable
internal fun SensorDownloadDialogs(flock: FlockCache, sensors: FlockCache, vm: VeltazaViewModel) {
    // Flock is checked first, so when both lists ask, only its question shows. The sensors
    // question follows once flock.confirm clears.
    if (flock.confirm) {
        DownloadQuestion(
            flock, "settings.layer.download.title", "settings.layer.download.body",
            ConfirmFlockDownloadAction(vm), DismissFlockDownloadAction(vm),
        )
    } else if (sensors.confirm) {
        DownloadQuestion(
            sensors, "settings.layer.other.download.title", "settings.layer.other.download.body",
            ConfirmSensorDownloadAction(vm), DismissSensorDownloadAction(vm),
        )
    }
}

@Composable
private fun DownloadQuestion(list: FlockCache, titleKey: String, bodyKey: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog runs the same onDismiss as Not now.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onConfirm) {
                // confirmUpdate chooses Update over Download for the confirm button.
                Text(LanguageText.text(if (list.confirmUpdate) "settings.layer.update" else "settings.layer.download.action"))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(LanguageText.text("ui.not.now")) } },
        title = { Text(LanguageText.text(titleKey)) },
        text = { Text(LanguageText.text(bodyKey)) },
    )
}
