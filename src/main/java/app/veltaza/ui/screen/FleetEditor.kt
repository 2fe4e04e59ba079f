/*
 * Keeps an editable copy of the signature in one MutableState. The section composables share this
 * state and replace it with new copies instead of changing it. Nothing reaches the caller until
 * Save, which sends the copy with its name trimmed, or until Delete, which sends the id of
 * initial. The top bar, the sections and the delete prompt all read the same state, so the prompt
 * shows the name as currently edited.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.nestedTabInsets

/**
 * The signature editor: name and notes, the matching section (class and clustering), the colour,
 * the rules and the row to the decode fields ([onOpenDecode]). Edits stay in the editor until
 * [onSave]; back or the arrow leave without saving ([onClose]). A signature already in the catalog
 * ([isNew] false) can be deleted, after a prompt.
 */
@Composable
internal fun FleetEditor(
    initial: Fleet,
    isNew: Boolean,
    onSave: (Fleet) -> Unit,
    onDelete: (String) -> Unit,
    onClose: () -> Unit,
    onOpenDecode: (Fleet) -> Unit,
) {
    // Keyed on initial, compared with equals. A different initial throws away unsaved edits and
    // starts again from it, while the same one keeps the edits across recompositions.
    val fleet = remember(initial) { mutableStateOf(initial) }
    // Whether the delete prompt is open. It is set only by the delete button and cleared by either
    // dialog button or by dismissing the dialog.
    var confirmDelete by remember { mutableStateOf(false) }
    // System back leaves the same way as the arrow and drops unsaved edits without asking.
    BackHandler(onBack = onClose)
    Scaffold(
        contentWindowInsets = nestedTabInsets,
        topBar = {
            NestedTopBar(LanguageText.text(if (isNew) "ui.new.signature" else "ui.edit.signature")) {
                IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, LanguageText.text("chrome.back")) }
                // Only an existing signature (isNew false) gets a delete button.
                if (!isNew) {
                    IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Outlined.Delete, LanguageText.text("ui.delete.signature")) }
                }
                // A signature needs a name before it is kept.
                TextButton(onClick = { onSave(fleet.value.copy(name = fleet.value.name.trim())) }, enabled = fleet.value.name.isNotBlank()) {
                    Text(LanguageText.text("ui.save.label"))
                }
            }
        },
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionCard(LanguageText.text("ui.name.label"), showTitle = false) {
                // The name is stored untrimmed while editing and trimmed only on Save. So " Alpha
                // " is saved as "Alpha", and a name made only of spaces keeps Save disabled.
                VeltazaOutlinedField(fleet.value.name, { fleet.value = fleet.value.copy(name = it) }, LanguageText.text("ui.name.label"))
                VeltazaOutlinedField(fleet.value.notes, { fleet.value = fleet.value.copy(notes = it) }, LanguageText.text("ui.notes.label"))
                Hint("ui.shows.radio.detail.matching")
                VeltazaOutlinedField(
                    fleet.value.attentionNote,
                    { fleet.value = fleet.value.copy(attentionNote = it) },
                    LanguageText.text("chrome.extra.attention"),
                )
                Hint("ui.optional.if.not.empty")
            }
            // Each section gets the whole MutableState and writes its changes into it directly.
            SectionCard(LanguageText.text("ui.matching.label")) { FleetEditorClassSection(fleet) }
            SectionCard(LanguageText.text("ui.color.label")) { FleetEditorColorSection(fleet) }
            SectionCard(LanguageText.text("ui.rules.label")) { FleetEditorRulesSection(fleet) }
            SectionCard(LanguageText.text("ui.decode.fields")) {
                // The count falls back to 0 when there is no decode or it has no field list. The
                // section shows 0 as the none text.
                FleetEditorDecodeSection(onOpenDecode, fleet, fleet.value.decode?.fields?.size ?: 0)
            }
        }
    }
    // Confirm clears the flag before calling onDelete. The id passed comes from initial, not from
    // the edited copy, so edits never change which signature is deleted.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; onDelete(initial.id) }) { Text(LanguageText.text("ui.delete.label")) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(LanguageText.text("language.cancel")) } },
            title = { Text(LanguageText.text("ui.delete.signature.2")) },
            text = { Text(fleet.value.name) },
        )
    }
}

/**
 * Looks up key in LanguageText and shows it as small, muted helper text under the field above it.
 */
@Composable
private fun Hint(key: String) {
    Text(LanguageText.text(key), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
