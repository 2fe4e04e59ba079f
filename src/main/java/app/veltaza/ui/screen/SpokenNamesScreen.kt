/*
 * Compose UI for custom spoken network labels: a full list screen with edit and delete dialogs,
 * and a per-device card for one network. The list reads state.settings.spokenNames and sends
 * changes to the view model through updateSpokenName and deleteSpokenName. The card sends changes
 * to its caller through onSave and onRemove. Neither keeps a local copy of saved entries, so the
 * next state from the caller must reflect each change. Fleet ids become display names through
 * fleetTitle, which falls back to the raw id when no fleet matches.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AlertVoiceWhat
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SpokenName
import app.veltaza.domain.SpokenNames
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.nestedTabInsets
import app.veltaza.ui.component.VeltazaOutlinedField

/** Manage every custom spoken network name in one list. */
@Composable
fun SpokenNamesScreen(state: VeltazaUi, vm: VeltazaViewModel, onBack: () -> Unit) {
    // Sorts case-insensitively by fleet title, then by network name. For example, fleets "beta"
    // and "Alpha" list "Alpha" first, and its networks "Wifi" and "lan" come out as "lan", "Wifi".
    val rows = state.settings.spokenNames
        .sortedWith(compareBy({ fleetTitle(state, it.fleetId).lowercase() }, { it.networkName.lowercase() }))
    // Only ids are kept in state. The matching entry is looked up again from the current rows on
    // each composition.
    var editingId by remember { mutableStateOf<String?>(null) }
    var deletingId by remember { mutableStateOf<String?>(null) }
    // If the entry being edited or deleted is no longer in the settings, this lookup yields null
    // and the dialog below is not shown.
    val editing = rows.firstOrNull { it.id == editingId }
    val deleting = rows.firstOrNull { it.id == deletingId }
    val insets = nestedTabInsets
    Scaffold(topBar = { NestedTopBar(LanguageText.text("settings.spoken.names"), { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) } }) }, contentWindowInsets = insets) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Text(LanguageText.text("spoken.name.note"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
            // This hint appears only when voice mode is CLASS and at least one spoken name exists.
            if (state.settings.alertVoiceWhat == AlertVoiceWhat.CLASS && rows.isNotEmpty()) item { Text(LanguageText.text("spoken.class.only"), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall) }
            // Rows are keyed by entry id, so each row keeps its identity when sorting moves it.
            if (rows.isEmpty()) item { Text(LanguageText.text("spoken.empty"), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall) }
            else items(rows, key = { it.id }) { name ->
                SpokenNameRow(fleetTitle(state, name.fleetId), name.networkName, name.label, { editingId = name.id }, { deletingId = name.id })
            }
        }
    }
    // Saving passes the dialog's trimmed values to the view model and closes the dialog by
    // clearing editingId. Cancel only clears editingId.
    editing?.let { name ->
        SpokenNameEditDialog(fleetTitle(state, name.fleetId), name.networkName, name.label, { editingId = null }) { network, label -> vm.updateSpokenName(name.id, network, label); editingId = null }
    }
    // Confirming deletes by id and then closes the dialog. Dismissing or cancelling only closes
    // it.
    deleting?.let { name ->
        AlertDialog(onDismissRequest = { deletingId = null }, confirmButton = { TextButton(onClick = { vm.deleteSpokenName(name.id); deletingId = null }) { Text(LanguageText.text("ui.delete.label")) } }, dismissButton = { TextButton(onClick = { deletingId = null }) { Text(LanguageText.text("common.cancel")) } }, title = { Text(LanguageText.text("spoken.remove")) }, text = { Text(LanguageText.text("spoken.remove.ask")) })
    }
}

/**
 * Edits the spoken label of one network on one device, with a fleet picker when the network
 * belongs to several fleets. fleetIds must not be empty, because first() is used as the fallback
 * at several points. Save sends (fleetId, network, trimmed label) to onSave. Delete asks for
 * confirmation and then sends (fleetId, network) to onRemove.
 */
@Composable
fun SpokenNameCard(
    deviceKey: String, network: String, fleetIds: List<String>, spokenNames: List<SpokenName>,
    voiceWhat: AlertVoiceWhat, googleCloudError: String?, fleetName: (String) -> String,
    onSave: (String, String, String) -> Unit, onRemove: (String, String) -> Unit,
) {
    // Joining the ids gives a remember key that changes whenever the fleet list's contents or
    // order change. With the NUL separator, ["a","bc"] and ["ab","c"] give different keys.
    val memberKey = fleetIds.joinToString("\u0000")
    // The initial fleet comes from SpokenNames.preferredFleet, or the first fleet if that returns
    // null. It is chosen again only when the device, network or fleet list changes.
    var selectedFleetId by remember(deviceKey, network, memberKey) { mutableStateOf(SpokenNames.preferredFleet(fleetIds, spokenNames, network) ?: fleetIds.first()) }
    // If the selection is not in fleetIds, the first fleet is used. For example, selection "f2"
    // with fleets ["f1","f3"] resolves to "f1".
    val fleetId = fleetIds.takeIf { selectedFleetId in it }?.first { it == selectedFleetId } ?: fleetIds.first()
    val existing = SpokenNames.find(spokenNames, fleetId, network)
    // The draft is seeded from the existing label, or empty, and is re-seeded whenever the device,
    // fleet or network changes.
    var draft by remember(deviceKey, fleetId, network) { mutableStateOf(existing?.label ?: "") }
    var confirmDelete by remember(deviceKey, fleetId) { mutableStateOf(false) }
    // Example: the draft "  Home  " saves as "Home".
    val trimmed = draft.trim().take(32)
    // This is true only when a non-blank label exists and equals the trimmed draft. With no
    // existing entry, the chain yields null, and null == true is false.
    val unchanged = existing?.label?.let { it.isNotBlank() && trimmed == it.trim() } == true
    val hasAnySpokenName = existing != null
    // Set to true after a save so Delete is enabled immediately, before spokenNames reflects the
    // new entry. It is reset when the device, network, fleet list or selected fleet changes, and
    // after a delete.
    var deleteEnabledOverride by remember(deviceKey, network, memberKey, fleetId) { mutableStateOf<Boolean?>(null) }
    // A non-null override takes precedence; otherwise Delete follows whether an entry exists for
    // this fleet and network.
    val deleteEnabled = deleteEnabledOverride ?: hasAnySpokenName
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface, tonalElevation = 1.dp) { Column(Modifier.padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Column {
                Text(LanguageText.text("spoken.network"), fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = MaterialTheme.typography.bodyLarge)
                Text(network, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            }
            // The dropdown appears only for two or more fleets. A single fleet is shown as plain
            // text.
            if (fleetIds.size > 1) SpokenFleetDropdown(fleetId, fleetIds, fleetName) { selectedFleetId = it }
            else Text(fleetName(fleetId), color = MaterialTheme.colorScheme.outline, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Typing is capped at 32 characters, which is the same cap applied to trimmed.
            VeltazaOutlinedField(value = draft, onValueChange = { draft = it.take(32) }, label = LanguageText.text("spoken.words"),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences), modifier = Modifier.weight(1f))
        }
        // Save needs a non-empty trimmed draft that differs from the stored label.
        TextButton(enabled = trimmed.isNotEmpty() && !unchanged,
            onClick = { onSave(fleetId, network, trimmed); deleteEnabledOverride = true }) { Text(LanguageText.text("ui.save.label")) }
        TextButton(enabled = deleteEnabled, onClick = { confirmDelete = true }) { Text(LanguageText.text("ui.delete.label")) }
        // The cloud error text is shown only in CLASS voice mode.
        if (voiceWhat == AlertVoiceWhat.CLASS && googleCloudError != null) Text(googleCloudError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    } }
    // Confirming clears the draft and resets the override to null, so Delete again follows
    // hasAnySpokenName. Then it calls onRemove for the current fleet and network.
    if (confirmDelete) AlertDialog(onDismissRequest = { confirmDelete = false }, confirmButton = { TextButton(onClick = { draft = ""; confirmDelete = false; deleteEnabledOverride = null; onRemove(fleetId, network) }) { Text(LanguageText.text("ui.delete.label")) } }, dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(LanguageText.text("common.cancel")) } }, title = { Text(LanguageText.text("spoken.remove")) }, text = { Text(LanguageText.text("spoken.remove.ask")) })
}

/**
 * Displays one saved entry. Tapping anywhere on the card, or the pencil icon, calls onEdit. The
 * label takes up to two lines, and the fleet title and network share one ellipsized line.
 */
@Composable
private fun SpokenNameRow(signature: String, network: String, label: String, onEdit: () -> Unit, onDelete: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onEdit), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface, tonalElevation = 1.dp) {
        Row(Modifier.padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text("$signature · $network", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Unlike the back arrow, both icons carry localized content descriptions.
            IconButton(onEdit) { Icon(Icons.Filled.Edit, LanguageText.text("ui.edit.label")) }; IconButton(onDelete) { Icon(Icons.Filled.Delete, LanguageText.text("ui.delete.label")) }
        }
    }
}

/**
 * Edits the network name, capped at 64 characters, and the label, capped at 32. Both fields are
 * re-seeded whenever title, network or label change. Save needs both trimmed values non-empty and
 * at least one of them different from the trimmed original. For example, changing only " Home" to
 * "Home" counts as unchanged.
 */
@Composable
private fun SpokenNameEditDialog(title: String, network: String, label: String, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    var editedNetwork by remember(title, network, label) { mutableStateOf(network) }
    var editedLabel by remember(title, network, label) { mutableStateOf(label) }
    val cleanNetwork = editedNetwork.trim().take(64)
    val cleanLabel = editedLabel.trim().take(32)
    val unchanged = cleanNetwork == network.trim() && cleanLabel == label.trim()
    AlertDialog(onDismissRequest = onDismiss, title = { Text(LanguageText.text("spoken.name")) }, text = { Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        VeltazaOutlinedField(editedNetwork, { editedNetwork = it.take(64) }, LanguageText.text("spoken.network"))
        VeltazaOutlinedField(editedLabel, { editedLabel = it.take(32) }, LanguageText.text("spoken.words"))
    } }, confirmButton = { TextButton(enabled = cleanNetwork.isNotEmpty() && cleanLabel.isNotEmpty() && !unchanged, onClick = { onSave(cleanNetwork, cleanLabel) }) { Text(LanguageText.text("ui.save.label")) } }, dismissButton = { TextButton(onDismiss) { Text(LanguageText.text("common.cancel")) } })
}

/**
 * Returns the name of the first fleet whose id matches, or the id itself when none does.
 */
private fun fleetTitle(ui: VeltazaUi, id: String) = ui.fleets.firstOrNull { it.id == id }?.name ?: id
