/*
 * Renders the compare card: a caption for the current sit, a list of other saved sits to choose as
 * the second sit, and compare, PDF and AI export buttons. It resolves the current sit's saved id
 * through SitDiff and filters the closed sits against it. It marks the row whose id equals
 * state.sit.compareId. Choosing a row only calls vm.selectCompareSit, and the three actions stay
 * disabled until a compareId is set and no export is running.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText
import app.veltaza.domain.Sit
import app.veltaza.domain.SitDiff
import app.veltaza.domain.SitSummary
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

/** Content of the sit compare section card: second-sit choice and compare actions. */
internal class ReportsSitCompareContent(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val exporting: Boolean,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val caption = compareThisCaption(this.state)

        Text(
            text = caption,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // May be null, for example when the open sit has no saved id; it is passed on so the
        // current sit can be left out of the choices.
        val thisId: String? = SitDiff.thisSavedId(
            this.state.sit.open,
            this.state.sit.selectedId
        )

        // Saved sits other than the current one that can be compared against it
        val choices: List<SitSummary> = SitDiff.secondSitChoices(
            this.state.sit.closed,
            thisId
        )

        // With nothing to compare against, a hint to save another sit replaces the label and the
        // list.
        if (choices.isEmpty()) {
            Text(
                text = LanguageText.text("ui.save.second.sit.compare"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            Text(
                text = LanguageText.text("ui.second.sit"),
                style = MaterialTheme.typography.bodyMedium
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                for (summary in choices) {
                    // durationMs is turned into display text by Sit.fmtDuration.
                    val duration = Sit.fmtDuration(summary.durationMs())
                    // A row shows as selected when its id matches compareId and is disabled during
                    // an export. The subtitle joins the default name, the duration and the radio
                    // count with middle dots, so a sit with radioCount 3 ends in "· 3 radios".
                    SitChoiceRow(
                        this@ReportsSitCompareContent.state.sit.compareId == summary.id,
                        !this@ReportsSitCompareContent.exporting,
                        summary.name,
                        Sit.defaultName(summary.startAt) + " \u00b7 " + duration +
                            " \u00b7 " + summary.radioCount + " radios"
                    ) {
                        // The buttons below read compareId from state, so they enable on the next
                        // recomposition after a selection.
                        vm.selectCompareSit(summary.id)
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Equal weights split the row evenly between the two compare buttons.
            VeltazaActionButton(
                onClick = vm::startSitCompare,
                modifier = Modifier.weight(1.0f),
                enabled = !exporting && state.sit.compareId != null
            ) {
                Text(LanguageText.text("ui.compare.text"))
            }
            VeltazaActionButton(
                onClick = vm::startSitComparePdf,
                modifier = Modifier.weight(1.0f),
                enabled = !exporting && state.sit.compareId != null
            ) {
                Text(LanguageText.text("reports.compare.pdf"))
            }
        }

        Text(
            text = LanguageText.text("ui.radios.only.sit.only"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // The AI export uses the same enable rule as the compare buttons.
        VeltazaActionButton(
            onClick = vm::startSitCompareAiExport,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.exporting && this.state.sit.compareId != null
        ) {
            Text(LanguageText.text("ui.ai.export"))
        }

        Text(
            text = LanguageText.text("ui.short.note.what.overlaps"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
