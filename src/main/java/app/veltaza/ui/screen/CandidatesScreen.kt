/*
 * Renders the state from vm.candidates as one lazy list under a nested top bar: progress while
 * loading, any error, then a summary of counts, the share-all and save-all buttons and a card per
 * candidate family. The state is only read here. Every action goes back out through the callbacks,
 * with share and save taking a candidate id or null for all. Nothing after the error is drawn
 * until a report exists.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.SignatureCandidate
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.RadioKindMark
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.nestedTabInsets

/**
 * The signature candidates found in the log: the reading's progress, then what was found and
 * skipped, with share and save for all of them, and a card per candidate to share or save it alone
 * or to declare it as a signature ([onDeclare]). Share and save take the candidate's id, or null
 * for all. In [demoMode] the addresses in the example names are masked.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CandidatesScreen(
    vm: VeltazaViewModel,
    demoMode: Boolean,
    onBack: () -> Unit,
    onDeclare: (SignatureCandidate) -> Unit,
    onShare: (String?) -> Unit,
    onSave: (String?) -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so the
    // latest state is picked up on return to the screen.
    val state by vm.candidates.collectAsStateWithLifecycle()
    Scaffold(
        contentWindowInsets = nestedTabInsets,
        topBar = { NestedTopBar(LanguageText.text("reports.candidates")) { IconButton(onClick = onBack, content = candidatesBackIcon) } },
    ) { pad ->
        LazyColumn(
            Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading and report are separate fields, so a state holding both shows the progress
            // above the older results.
            if (state.loading) item {
                LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
                Text(state.progressLine, style = MaterialTheme.typography.bodySmall)
            }
            state.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // Returning from the LazyColumn builder ends the list when there is no report. The
            // progress and error items above stay, and the summary and cards are not added.
            val report = state.report ?: return@LazyColumn
            // Joins three counts with newlines into one Text: families found, skipped randomized
            // and skipped house-like. For example, 4, 12 and 3 give three lines, each with its
            // number in the n placeholder.
            item {
                Text(
                    listOf(
                        LanguageText.text("candidates.families", mapOf("n" to report.families.size.toString())),
                        LanguageText.text("candidates.random", mapOf("n" to report.skippedRandomized.toString())),
                        LanguageText.text("candidates.house", mapOf("n" to report.skippedHouseLike.toString())),
                    ).joinToString("\n"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // With no families, the hint takes the place of the all-buttons, so share-all and
            // save-all are never offered for an empty report.
            if (report.families.isEmpty()) {
                item(content = noSignatureFamiliesHint)
            } else {
                item {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        VeltazaActionButton({ onShare(null) }, content = shareAllLabel)
                        VeltazaActionButton({ onSave(null) }, content = saveAllLabel)
                    }
                }
            }
            items(report.families) { c ->
                SectionCard(c.proposedName, showTitle = false) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioKindMark(c.radioKind)
                        Spacer(Modifier.width(6.dp))
                        // Weight 1 gives the name the space that is left, pushing the radio count
                        // to the row's end.
                        Text(c.proposedName, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        Text(LanguageText.text("live.summary.radios", mapOf("n" to c.distinctRadios.toString())), style = MaterialTheme.typography.labelMedium)
                    }
                    Text(c.ruleLabel, style = MaterialTheme.typography.bodyMedium)
                    Text(c.why, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (c.examples.isNotEmpty()) {
                        // For example, extraCount 5 appends a space and the "more" text with n =
                        // 5, while 0 appends nothing.
                        val more = if (c.extraCount > 0) " " + LanguageText.text("candidates.more", mapOf("n" to c.extraCount.toString())) else ""
                        // Passes the candidate's radio MACs and demoMode to redactPrivateText. The
                        // "more" suffix is appended afterwards, so it is not passed through that
                        // call.
                        Text(
                            MacUtil.redactPrivateText(c.examples.joinToString(", "), c.radios.map { it.mac }, emptyList(), demoMode) + more,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // These buttons pass c.id to share and save, unlike the null used by the
                    // all-buttons, and hand the whole candidate to onDeclare.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        VeltazaActionButton({ onShare(c.id) }, content = shareLabel)
                        VeltazaActionButton({ onSave(c.id) }, content = saveToStorageLabel)
                        VeltazaActionButton({ onDeclare(c) }, content = createSignatureLabel)
                    }
                }
            }
        }
    }
}
