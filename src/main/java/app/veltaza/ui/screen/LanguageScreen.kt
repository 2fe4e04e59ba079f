/*
 * Builds the language screens: a first-run door offering a pack import or English, the Settings
 * page for choosing, importing, removing and exporting language files, and dialogs layered over
 * any section. All visible text comes from LanguageText by key, apart from a few fixed English
 * notices. The composables hold no language data of their own: they read a LanguageUiState and
 * report taps through callbacks, so the caller must apply each change and pass new state back in.
 * On the Settings page a language choice or a removal only reaches its callback after a
 * confirmation dialog, while imports are confirmed in LanguageOverlays from the preview the caller
 * puts in state.pending.
 */
package app.veltaza.ui.screen

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.veltaza.domain.BundledLanguages
import app.veltaza.domain.LanguagePreview
import app.veltaza.domain.LanguageText
import app.veltaza.ui.LanguageUiState
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaDropdownField
import app.veltaza.ui.component.SectionCard

/**
 * The language door: import a language pack, or carry on in English.
 *
 * Standing notice shown every time: language packs are made by other people.
 */
@Composable
fun LanguageDoor(
    onImport: () -> Unit,
    onEnglish: () -> Unit,
) {
    // The column scrolls vertically so the notice and both buttons stay reachable on short screens
    // or with large font scaling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Veltaza is in English",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            "You can import a language-pack file if you already have one.",
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            "Language packs are made by other people. They are not reviewed or certified by Sample Makers Inc.",
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Both buttons only forward the tap; deciding what an import or staying in English means
        // is left to the caller.
        VeltazaActionButton(
            onClick = onImport,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(LanguageText.text("language.import")) }
        TextButton(onClick = onEnglish) { Text(LanguageText.text("language.door.english")) }
    }
}

/**
 * The Language section of Settings: set the language, import a language
 * pack, remove an imported one, and export the English template.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguagePage(
    state: LanguageUiState,
    onChoose: (String) -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onRemove: () -> Unit,
) {
    // Every branch below reads from this one snapshot, so imported, choice, activeName,
    // bundledActive and showAi always describe the same moment.
    val snap = state.snap
    val context = LocalContext.current
    // The dialog flag, menu flag and pending choice use rememberSaveable, so an open dialog or
    // menu survives recreation such as rotation.
    var confirmRemove by rememberSaveable { mutableStateOf(false) }
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    // The choice waiting for confirmation on the dialog below.
    var pendingChoice by rememberSaveable { mutableStateOf<String?>(null) }

    // What the picker shows: the active name while a pack is imported (the
    // picker is then disabled), otherwise the chosen option's name.
    val choices = languageChoices()
    // While a pack is imported the field shows the pack's active name. Otherwise the stored choice
    // key is looked up among the options, for instance "follow" yields the localized follow label.
    // A key not in the list falls back to snap.activeName instead of leaving the field blank.
    val activeName = if (snap.imported) snap.activeName
    else choices.firstOrNull { it.first == snap.choice }?.second ?: snap.activeName

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The translated-with-AI note appears only while one of the bundled translations is in
        // use.
        if (snap.bundledActive) {
            Text(
                "This language was translated with AI. If a line is wrong, please open a GitHub issue.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // This explains why the picker is disabled while a pack is imported.
        if (snap.imported) {
            Text(
                LanguageText.text("language.import.blocks"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // --- Set the language ---
        // One dropdown; changing it asks to confirm. Disabled while a pack
        // is imported.
        SectionCard(title = LanguageText.text("language.section.set")) {
            SectionAbout("language.section.set.about")

            // The picker opens only when both the menu flag is set and no pack is imported. An
            // imported pack therefore keeps it shut even if menuOpen is still true.
            val pickerOpen = menuOpen && !snap.imported
            // Expand requests are ignored while a pack is imported, so tapping the disabled field
            // never sets menuOpen.
            ExposedDropdownMenuBox(
                expanded = pickerOpen,
                onExpandedChange = { if (!snap.imported) menuOpen = it },
                modifier = Modifier.fillMaxWidth(),
            ) {
                VeltazaDropdownField(
                    LanguageText.text("settings.topic.language"),
                    activeName,
                    pickerOpen,
                    enabled = !snap.imported,
                )
                DropdownMenu(
                    expanded = pickerOpen,
                    onDismissRequest = { menuOpen = false },
                ) {
                    choices.forEach { (key, name) ->
                        val selected = !snap.imported && key == snap.choice
                        // Each row is one option; the check mark marks the current choice and
                        // never appears while a pack is imported.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 32.dp)
                                .clickable {
                                    // The menu closes on every tap. Picking the option already
                                    // chosen, or any tap while imported, leaves pendingChoice
                                    // unset, so no dialog appears and onChoose is not called.
                                    menuOpen = false
                                    // Setting pendingChoice only opens the confirmation dialog at
                                    // the end of this function. onChoose runs when that dialog is
                                    // confirmed.
                                    if (!snap.imported && key != snap.choice) pendingChoice = key
                                }
                                .padding(horizontal = 12.dp, vertical = 2.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                name,
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.labelLarge,
                            )
                            if (selected) {
                                Icon(
                                    Icons.Outlined.Check,
                                    contentDescription = null,
                                )
                            }
                        }
                    }
                }
            }
        }

        // --- Add / Inspect a pack ---
        SectionCard(title = LanguageText.text("language.section.add")) {
            SectionAbout("language.section.add.about")
            // The same import callback as the language door; the resulting preview is shown by
            // LanguageOverlays, not here.
            VeltazaActionButton(onClick = onImport, modifier = Modifier.fillMaxWidth()) {
                Text(LanguageText.text("language.import"))
            }
        }

        // Remove — only present while a pack is imported.
        if (snap.imported) {
            // The remove section exists only while a pack is imported. Its button just raises
            // confirmRemove, and onRemove waits for the dialog.
            SectionCard(title = LanguageText.text("language.section.remove")) {
                SectionAbout("language.section.remove.about")
                VeltazaActionButton(
                    onClick = { confirmRemove = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(LanguageText.text("language.section.remove"))
                }
            }
        }

        // --- Export the English template ---
        VeltazaActionButton(onClick = onExport, modifier = Modifier.fillMaxWidth()) {
            // The export callback gets no arguments; what is written and where is up to the
            // caller.
            Text(LanguageText.text("language.export"))
        }
        // Where the author guide lives — tappable, so a translator who has
        // just received a bare template file isn't left without a manual.
        Text(
            "To write a language file, export the English template and follow the author guide on GitHub.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clickable {
                // A plain ACTION_VIEW intent on the guide's web address, left to whatever app on
                // the device handles it.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://guides.example/veltaza/" +
                            "docs/language-pack-author-guide.md",
                    ),
                )
                // runCatching swallows any exception from startActivity, for example when no app
                // can open the link, so the tap just does nothing instead of crashing the screen.
                runCatching {
                    context.startActivity(intent)
                }
            },
        )
    }

    // Confirmation before removing the imported pack.
    if (confirmRemove) {
        // Dismissing, Cancel and confirming all clear confirmRemove; confirming clears it before
        // calling onRemove, so the dialog is gone whatever state comes back.
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            title = {
                Text(
                    LanguageText.text("language.remove.title"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            text = {
                Text(
                    LanguageText.text("language.remove.body"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmRemove = false
                    onRemove()
                }) { Text(LanguageText.text("language.section.remove")) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove = false }) {
                    Text(LanguageText.text("language.cancel"))
                }
            },
        )
    }

    // Confirmation of choosing a language; shown only for a known choice.
    pendingChoice?.let { key ->
        val name = choices.firstOrNull { it.first == key }?.second ?: return@let
        // Reached only when the key is still one of the options; otherwise the let block returns
        // and nothing is shown, though pendingChoice stays set. The confirm button carries the
        // language's name, clears the pending choice first, and then passes the key, such as
        // "follow" or a language tag, to onChoose.
        AlertDialog(
            onDismissRequest = { pendingChoice = null },
            title = {
                Text(
                    LanguageText.text("language.confirm.use", mapOf("language" to name)),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingChoice = null
                    onChoose(key)
                }) { Text(name) }
            },
            dismissButton = {
                TextButton(onClick = { pendingChoice = null }) {
                    Text(LanguageText.text("language.cancel"))
                }
            },
        )
    }
}

/** A section's short explanation, looked up by its text key. */
@Composable
private fun SectionAbout(key: String) {
    // Shared styling for every section's explanation, so the three cards keep the same muted small
    // text.
    Text(
        LanguageText.text(key),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Language overlays, drawn over any section: import confirmation, error
 * messages, and the translated-with-AI introduction.
 */
@Composable
fun LanguageOverlays(
    state: LanguageUiState,
    onConfirmImport: () -> Unit,
    onCancelImport: () -> Unit,
    onSaveReport: () -> Unit,
    onDismissError: () -> Unit,
    onDismissAi: () -> Unit,
) {
    // Import preview — the detailed confirm screen.
    state.pending?.let { p ->
        AlertDialog(
            onDismissRequest = onCancelImport,
            title = {
                Text(
                    LanguageText.text("language.confirm.title", mapOf("language" to p.language)),
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.Top) {
                    // The body text comes from confirmBody, which turns the preview's counts into
                    // localized lines.
                    Text(
                        confirmBody(p),
                    )
                    // Save a report of the import.
                    TextButton(onClick = onSaveReport) {
                        // Saving a report leaves the preview open; the dialog only closes when the
                        // caller clears state.pending.
                        Text(LanguageText.text("language.report.save"))
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = onConfirmImport) { Text(LanguageText.text("language.use")) }
            },
            dismissButton = {
                TextButton(onClick = onCancelImport) { Text(LanguageText.text("common.cancel")) }
            },
        )
    }

    // Import / export error messages.
    state.errorKey?.let { key ->
        AlertDialog(
            onDismissRequest = onDismissError,
            text = {
                Text(
                    LanguageText.text(key),
                )
            },
            confirmButton = {
                TextButton(onClick = onDismissError) { Text(LanguageText.text("ui.ok.label")) }
            },
        )
    }

    // The translated-with-AI introduction, only when no other overlay is up.
    if (state.snap.showAi && state.pending == null && state.errorKey == null) {
        // The AI introduction waits until both the import preview and the error are gone. It then
        // shows as long as showAi stays true, and only onDismissAi lets the caller turn it off.
        AlertDialog(
            onDismissRequest = onDismissAi,
            text = {
                Text(
                    LanguageText.text("language.notice.ai"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = onDismissAi) { Text(LanguageText.text("ui.ok.label")) }
            },
        )
    }
}

/** Build the import-preview body. */
private fun confirmBody(p: LanguagePreview): String = buildString {
    // The "written for" line appears only when the preview records which app version the pack
    // targets, with this build's version filled in beside it.
    p.writtenFor?.let { written ->
        append(LanguageText.text(
            "language.confirm.written",
            mapOf("version" to written, "phone" to "1.2.5"),
        ))
        append("\n")
    }
    // The three counts always appear, each on its own line, and the last has no trailing newline.
    // For example, changed 120, stayEnglish 5 and ignored 2 give three lines.
    append(LanguageText.text("language.confirm.change", mapOf("n" to p.changed.toString())))
    append("\n")
    append(LanguageText.text("language.confirm.stay", mapOf("n" to p.stayEnglish.toString())))
    append("\n")
    append(LanguageText.text("language.confirm.ignored", mapOf("n" to p.ignored.toString())))
    // Each optional line adds its own leading newline, so a missing newSince or formatNewer leaves
    // no blank line behind.
    p.newSince?.let { n ->
        append("\n")
        append(LanguageText.text("language.confirm.new", mapOf("n" to n.toString())))
    }
    if (p.formatNewer) {
        append("\n")
        append(LanguageText.text("language.confirm.newer"))
    }
    // A blank line separates the counts from the fixed notice at the end, which is the same
    // wording as on the language door.
    append("\n\n")
    append("Language packs are made by other people. They are not reviewed or certified by Sample Makers Inc.")
}

/** The language dropdown's choices: "follow" first, then English and the
 *  bundled languages sorted by their English names. */
private fun languageChoices(): List<Pair<String, String>> {
    // English is sorted together with the bundled languages by English name, so it is not always
    // second. If the bundled names were, say, "Spanish" and "Dutch", the order after "follow"
    // would be Dutch, English, Spanish.
    val bundled = (listOf("en" to "English") + BundledLanguages.all.map { it.tag to it.english })
        .sortedBy { it.second }
    // "follow" is always first. Its label is localized while the other names stay in English, and
    // its key is what onChoose receives when it is picked.
    return listOf("follow" to LanguageText.text("language.follow")) + bundled
}
