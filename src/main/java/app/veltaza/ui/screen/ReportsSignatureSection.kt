/*
 * Shows a hint about unmatched radios, and a count of candidate families once a report exists. It
 * also offers an export button that depends on both the caller's `exporting` flag and the
 * candidates' loading state.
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

/** Export of unmatched signature candidates. */
@Composable
internal fun ColumnScope.ReportsSignatureSection(
    exporting: Boolean, onSignatureCandidates: () -> Unit, candidates: State<CandidatesState>,
) {
    Text(
        LanguageText.text("ui.unmatched.radios.log.share"),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
    // The count line appears only when `report` is non-null, and it counts `families`, not
    // individual radios.
    candidates.value.report?.let { r ->
        Text(
            LanguageText.text("reports.found", mapOf("n" to r.families.size.toString())),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
    }
    // The button is blocked during any export or while candidates are still loading, so an export
    // never starts from a stale report.
    VeltazaActionButton(
        onSignatureCandidates,
        Modifier.fillMaxWidth(),
        enabled = !exporting && !candidates.value.loading,
        content = { Text(LanguageText.text("ui.find.candidates")) },
    )
}
