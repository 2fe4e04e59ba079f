package app.veltaza.ui.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapKeyNotice
import app.veltaza.domain.MapKeyProblem

/** What is wrong with a map's key (missing, refused, rejected by the service, or failing), until dismissed. */
@Composable
internal fun MapKeyNoticeDialog(notice: MapKeyNotice, onDismiss: () -> Unit) {
    val key = when (notice.problem) {
        MapKeyProblem.NONE -> return
        MapKeyProblem.MISSING -> "map.key.missing"
        MapKeyProblem.DENIED -> "map.key.denied"
        MapKeyProblem.REJECTED -> "map.key.rejected"
        MapKeyProblem.FAILED -> "map.key.failed"
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(LanguageText.text("ui.ok.label")) } },
        title = { Text(LanguageText.text("$key.title")) },
        text = { Text(LanguageText.text(notice.basemap.labelKey) + "\n" + LanguageText.text("$key.body")) },
    )
}
