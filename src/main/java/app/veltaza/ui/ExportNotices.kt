/*
 * Draws a progress strip while the export is active and, independently, an AlertDialog whenever
 * any title or message text is present. Both the dialog's dismiss request and its OK button call
 * consumeExportNotice on the view model.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText

/** The export's progress while it runs, then its error or notice until it is seen. */
@Composable
internal fun ExportNotices(export: ExportUi, vm: VeltazaViewModel) {
    if (export.active) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            // spinner selects the indeterminate bar; otherwise the fraction is read through a
            // lambda on each draw.
            if (export.spinner) LinearProgressIndicator(Modifier.fillMaxWidth())
            else LinearProgressIndicator(progress = { export.progress }, modifier = Modifier.fillMaxWidth())
            if (export.message.isNotEmpty()) Text(export.message)
        }
    }
    // Title and message are chosen separately, each in the order error, notice, follow-up. So an
    // error title can appear with a notice message when the error text is null.
    val title = export.errorTitle ?: export.noticeTitle ?: export.followUpTitle
    val message = export.error ?: export.noticeMessage ?: export.followUpMessage
    // Either one alone opens the dialog; a null one leaves its slot out.
    if (title != null || message != null) {
        AlertDialog(
            onDismissRequest = vm::consumeExportNotice,
            confirmButton = { TextButton(onClick = vm::consumeExportNotice) { Text(LanguageText.text("ui.ok.label")) } },
            title = title?.let { { Text(it) } },
            text = message?.let { { Text(it) } },
        )
    }
}
