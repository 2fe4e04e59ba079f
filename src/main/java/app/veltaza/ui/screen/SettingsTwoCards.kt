/*
 * Holds the bodies of several settings cards and a small picker. The Signatures and Backup bodies
 * each build a helper object from the view model and the file launchers. They keep it across
 * recompositions with remember and let it draw into the current column. The Tracker body forwards
 * straight to its section. SpokenFleetDropdown keeps its own open flag and reports the picked id
 * back through onPick.
 */
package app.veltaza.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The colour of an action that deletes. */
internal val Destructive = Color(0xFFD32F2F)

/** Settings › Signatures: export, save, import, update from the repository, restore defaults. */
@Composable
internal fun ColumnScope.SignaturesCardContent(
    vm: VeltazaViewModel,
    saveSignatures: ManagedActivityResultLauncher<String, Uri?>,
    importSignatures: ManagedActivityResultLauncher<Array<String>, Uri?>,
    confirmRestore: MutableState<Boolean>,
) {
    // The keys make remember build a new helper whenever the view model, either launcher or the
    // confirm flag holder changes. Otherwise the same instance is reused on each recomposition.
    val content = remember(vm, saveSignatures, importSignatures, confirmRestore) {
        SettingsExportImportContent(vm, saveSignatures, importSignatures, confirmRestore)
    }
    // Passing this hands the card's ColumnScope to the helper, so its items lay out in the card's
    // own column.
    content.Content(this)
}

/** Settings › Backup: the settings shared, saved and imported. */
@Composable
internal fun ColumnScope.BackupCardContent(
    vm: VeltazaViewModel,
    saveSettings: ManagedActivityResultLauncher<String, Uri?>,
    importSettings: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    // This uses the same keying as the Signatures card: a new view model or launcher yields a new
    // SettingsActionButtons, and otherwise the old one is kept.
    val buttons = remember(vm, saveSettings, importSettings) { SettingsActionButtons(vm, saveSettings, importSettings) }
    with(buttons) { Content() }
}

/** Settings › Tracker: the tracker switches and the pass trace's share. */
@Composable
internal fun ColumnScope.TrackerCardContent(vm: VeltazaViewModel, settings: AppSettings) {
    TrackerSettingsSection(vm, settings)
}

/** Picks which of a radio's signatures a spoken name belongs to. */
@Composable
internal fun SpokenFleetDropdown(fleetId: String, fleetIds: List<String>, fleetName: (String) -> String, onPick: (String) -> Unit) {
    // The open flag lives only in this composition, so the menu starts closed each time the
    // dropdown enters the screen.
    var open by remember { mutableStateOf(false) }
    Box {
        // The button label is the current pick's display name as fleetName maps it from fleetId.
        TextButton(onClick = { open = true }) { Text(fleetName(fleetId)) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Choosing an entry closes the menu and then reports the entry's id, not its display
            // name, through onPick.
            fleetIds.forEach { id ->
                DropdownMenuItem(text = { Text(fleetName(id)) }, onClick = { open = false; onPick(id) })
            }
        }
    }
}
