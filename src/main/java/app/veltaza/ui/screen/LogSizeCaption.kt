/*
 * Shows one small caption that joins a log summary, built from the UI state's line count and the
 * model's byte count, to a second localized string.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

@Composable
internal fun ColumnScope.LogSizeCaption(
    state: VeltazaUi,
    vm: VeltazaViewModel,
) {
    // Integer division truncates, so 1500 bytes shows as 1 kb and anything below 1024 shows as 0.
    Text(LanguageText.text("reports.log", mapOf("n" to state.logLines.toString(), "kb" to (vm.logBytes() / 1024).toString())) + ". " +
        LanguageText.text("ui.share.save.reset.clear"), style = MaterialTheme.typography.bodySmall)
}
