/*
 * Draws the spoken-name card from values and state holders that the caller owns, and reports user
 * actions only by writing to those holders or by calling onSave. The switch, the fleet chips, the
 * say-field and the remove button each write their own MutableState. What is shown comes back
 * through separate parameters: showForm, pickedOk, clipped, saved and stored. A change the user
 * makes appears on screen only when the caller passes new values on a later recomposition.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AlertVoiceWhat
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The body of the spoken-name card: the title with its switch and the notes, and, while the
 * form is shown, the signing fleet, the network, the say-field with its save button and a
 * remove button for a stored name.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SpokenNameCardContent(
    voiceWhat: AlertVoiceWhat,
    showForm: Boolean,
    individualName: String?,
    fleetIds: List<String>,
    fleetName: (String) -> String,
    pickedOk: String,
    network: String,
    draft: MutableState<String>,
    onSave: (fleetId: String, network: String, spokenName: String) -> Unit,
    clipped: String,
    saved: Boolean,
    stored: String,
    askRemove: MutableState<Boolean>,
    formChoice: MutableState<Boolean>,
    picked: MutableState<String>,
) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                LanguageText.text("spoken.card.title"), Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall,
            )
            // The switch shows showForm but writes only formChoice, so the form opens or closes
            // only after the caller passes a changed showForm.
            VeltazaSwitch(showForm, onCheckedChange = { formChoice.value = it })
        }
        Text(
            LanguageText.text("spoken.card.note"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // This note sits outside the showForm block, so it appears whenever voiceWhat is CLASS,
        // even while the switch is off.
        if (voiceWhat == AlertVoiceWhat.CLASS) {
            Text(LanguageText.text("spoken.class.only"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }

        if (showForm) {
            // A null or blank individualName hides this note.
            if (!individualName.isNullOrBlank()) {
                Text(
                    LanguageText.text("spoken.named.instead"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The fleet the name is signed with; a choice is only offered with more than one fleet.
            Text(LanguageText.text("voice.signature"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
            // The highlighted chip is compared against pickedOk, while a tap writes picked. With
            // fleetIds ["a", "b"] and pickedOk "a", tapping "b" sets picked to "b", but "b" lights
            // up only once the caller passes pickedOk "b". With one fleet or none, only the name
            // for pickedOk is shown.
            if (fleetIds.size > 1) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    fleetIds.forEach { id ->
                        FilterChip(selected = id == pickedOk, onClick = { picked.value = id },
                            label = { Text("$id · ${fleetName(id)}") })
                    }
                }
            } else {
                Text(fleetName(pickedOk), style = MaterialTheme.typography.bodyMedium)
            }
            // The network the name applies to is shown, not picked.
            Text(LanguageText.text("spoken.network"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
            Text(network, style = MaterialTheme.typography.bodyMedium)
            // The typed name is capped at 32 characters.
            VeltazaOutlinedField(
                draft.value, { draft.value = it.take(32) },
                LanguageText.text("spoken.alert.say"),
            )
            // Save sends clipped rather than draft.value, together with pickedOk and network. The
            // button is enabled only while clipped is non-empty and saved is false. While saved is
            // true, its label switches to the saved text.
            VeltazaActionButton(
                { onSave(pickedOk, network, clipped) }, Modifier.fillMaxWidth(), enabled = clipped.isNotEmpty() && !saved,
            ) { Text(if (saved) LanguageText.text("ui.saved.label") else LanguageText.text("spoken.save")) }
            // Removing is only offered once a name is stored, and asks first.
            if (stored.isNotBlank()) {
                // A tap only sets askRemove to true and deletes nothing here, so a dialog that
                // reads askRemove must do the removal.
                TextButton(onClick = { askRemove.value = true }, Modifier.fillMaxWidth()) {
                    Text(LanguageText.text("spoken.remove"), color = Destructive)
                }
            }
        }
    }
}
