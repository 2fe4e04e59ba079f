/*
 * Shows a one-line log summary in small text. It takes the line count from the UI state and the
 * byte size from the view model, then appends a second localized sentence.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

internal class LogSummaryHeader(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The size is integer-divided by 1024, so 1500 bytes shows as 1 and anything under 1024 as
        // 0. The two texts are joined with ". ".
        Text(
            text = LanguageText.text(
                id = "reports.log",
                args = mapOf("n" to state.logLines.toString(), "kb" to (vm.logBytes() / 1024).toString()),
            ) + "." + " " + LanguageText.text(id = "ui.share.save.reset.clear"),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
