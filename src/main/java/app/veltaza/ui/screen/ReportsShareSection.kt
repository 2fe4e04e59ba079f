/*
 * Renders a caption, an optional count of families from the current candidates report, and a
 * full-width button that calls the supplied callback. Because candidates.value is read during
 * composition, changes to that State recompose this section, so the count and the button's enabled
 * state stay current.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaActionButton

/**
 * Caption, the found-families count and the signature-candidates button.
 */
internal class ReportsShareSection(
    private val exporting: Boolean,
    private val onSignatureCandidates: () -> Unit,
    private val candidates: State<ReportsCandidates>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit {
        Text(
            text = LanguageText.text("ui.unmatched.radios.log.share"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The count line is only shown once a report exists.
        candidates.value.report?.let { it ->
            Text(
                text = LanguageText.text("reports.found", mapOf("n" to it.families.size.toString())),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The button is enabled only when no export and no candidates load is running; if either
        // flag is true, clicks are blocked.
        VeltazaActionButton(
            onClick = onSignatureCandidates,
            modifier = Modifier.fillMaxWidth(),
            enabled = !exporting && !candidates.value.loading,
        ) {
            Text(text = ReportsStrings.shareCasinoProbe())
        }
    }
}
