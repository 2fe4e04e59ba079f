/*
 * Lists the fleet's local match rules, each with an editor that replaces or removes its rule by
 * index, then a button that appends a blank OUI rule. Every change writes a copied Fleet back into
 * the shared state.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.ui.component.VeltazaActionButton

@Composable
internal fun ColumnScope.FleetEditorRulesSection(fleet: MutableState<Fleet>) {
    Text(
        LanguageText.text("ui.off.keeps.rule.stops"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Only local rules are editable; rules with a foreign origin are skipped.
    fleet.value.rules.forEachIndexed { index, rule ->
        if (rule.foreign == null) {
            RuleEditor(
                rule = rule,
                onChange = { updated ->
                    fleet.value = fleet.value.copy(
                        rules = fleet.value.rules.toMutableList().apply { set(index, updated) },
                    )
                },
                onDelete = {
                    fleet.value = fleet.value.copy(
                        rules = fleet.value.rules.filterIndexed { i, _ -> i != index },
                    )
                },
            )
        }
    }
    VeltazaActionButton(
        onClick = { fleet.value = fleet.value.copy(rules = fleet.value.rules + MatchRule(RuleKind.OUI, "")) },
        modifier = Modifier.fillMaxWidth(),
    ) { Text(LanguageText.text("ui.add.rule")) }
}
