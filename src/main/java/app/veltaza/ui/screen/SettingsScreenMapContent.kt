/*
 * Builds the map section of a settings screen: a switch for online lookups, a basemap picker, an
 * optional key field, the imported offline maps with their options, overlay switches and a clear
 * button. Every value it reads comes from the constructor: a settings snapshot, the offline map
 * list, and MutableState flags that the caller owns and shares with other parts of the screen.
 * Each user change is either sent to the view model or written into one of those flags, so acting
 * on a confirmation is left to whoever holds the flag. Whether an offline map id is set decides
 * several things: what the picker shows, whether the key field appears, and whether overlays can
 * be toggled.
 */
package app.veltaza.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import app.veltaza.data.OfflineMapEntry
import app.veltaza.domain.AppSettings
import app.veltaza.domain.BasemapSource
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapKey
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapRules
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

/**
 * Holds the caller's state for one composition of the map section, and is called like a function
 * from inside a section card column.
 */
internal class SettingsScreenMapContent(
    private val settings: AppSettings,
    private val mapMenu: MutableState<Boolean>,
    private val positionMenu: MutableState<Boolean>,
    private val vm: VeltazaViewModel,
    private val loadMapFile: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val confirmClearMaps: MutableState<Boolean>,
    private val offlineFiles: State<List<OfflineMapEntry>>,
    private val confirmRemoveMap: MutableState<String?>,
) {

    /**
     * Emits the section's rows in a fixed top-to-bottom order and reads settings once, at the
     * start, so every row sees the same snapshot.
     */
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("kotlin:S3776", "kotlin:S6534")
    operator fun invoke(sectionCard: ColumnScope) {
        val onlineLookup = settings.onlineLookup
        // An id that is empty or only whitespace counts as no offline map, so that value enables
        // the basemap picker and the online controls.
        val hasMapId = settings.offlineMapId.isNotBlank()

        // Master switch for online map and place-name lookups.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.online.place.names.maps"), modifier = Modifier.weight(1f))
            VeltazaSwitch(
                checked = settings.onlineLookup,
                onCheckedChange = { vm.updateSettings { s -> s.copy(onlineLookup = it) } },
            )
        }
        Note(LanguageText.text("ui.internet.debrief.places.turn"))

        ExposedDropdownMenuBox(
            expanded = mapMenu.value,
            onExpandedChange = { mapMenu.value = it; if (it) positionMenu.value = false },
            modifier = Modifier.fillMaxWidth(),
        ) {
            ExposedDropdownField(
                value = if (hasMapId) {
                    OfflineMapRules.plainLabel(settings.offlineMapName, 80)
                } else {
                    LanguageText.text(settings.mapBasemap.labelKey)
                },
                label = LanguageText.text("settings.map.choice"),
                expanded = mapMenu.value,
                enabled = !hasMapId,
                modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth(),
            )
            DropdownMenu(expanded = mapMenu.value, onDismissRequest = { mapMenu.value = false }) {
                if (hasMapId) {
                    // Offline entries come before the basemaps, and only while an offline map id
                    // is set. The index sent to selectOfflineMap is the entry's position in
                    // offlineFiles at composition time.
                    offlineFiles.value.forEachIndexed { index, entry ->
                        DropdownMenuItem(
                            text = { Text(OfflineMapRules.plainLabel(entry.label, 80)) },
                            onClick = { vm.selectOfflineMap(index); mapMenu.value = false },
                            modifier = Modifier.semantics {
                                contentDescription =
                                    LanguageText.text("map.offline.btn") + " " + entry.label
                            },
                        )
                    }
                }
                // Every BasemapSource is always listed, and choosing one closes the menu.
                BasemapSource.entries.forEach { base ->
                    DropdownMenuItem(
                        text = { Text(LanguageText.text(base.labelKey)) },
                        onClick = { vm.selectBasemap(base); mapMenu.value = false },
                        modifier = Modifier.semantics {
                            contentDescription =
                                LanguageText.text("settings.map.choice") + " " + LanguageText.text(base.labelKey)
                        },
                    )
                }
            }
        }
        // Key field for online basemaps that need one, while no offline map is selected.
        if (onlineLookup && !hasMapId && settings.mapBasemap.needsKey) {
            val basemap = settings.mapBasemap
            val service = basemap.service
            val savedKey = vm.mapKey(basemap)
            // Both states are keyed on service. Switching to a basemap with a different service
            // starts the draft again from that basemap's saved key, and sets readingKey back to
            // true; basemaps that share a service keep the draft.
            var keyDraft by remember(service) { mutableStateOf(savedKey) }
            var readingKey by remember(service) { mutableStateOf(true) }
            VeltazaOutlinedField(
                value = keyDraft,
                onValueChange = { next ->
                    if (MapKey.verdict(next) == MapKey.Verdict.DENIED) {
                        vm.finishMapKey(basemap, next)
                    } else {
                        keyDraft = next
                    }
                },
                label = LanguageText.text("map.key.label"),
                placeholder = LanguageText.text("map.key.hint"),
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focus ->
                        when {
                            focus.isFocused -> readingKey = false
                            readingKey -> readingKey = false
                            else -> vm.finishMapKey(basemap, keyDraft)
                        }
                    },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { vm.finishMapKey(basemap, keyDraft) }),
            )
        }
        Text(
            LanguageText.text("settings.map.about"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // This note appears only while online lookup is off.
        if (!onlineLookup) {
            Text(
                LanguageText.text("settings.map.needs.online"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            HorizontalDivider(modifier = Modifier.weight(1f))
            Text(
                LanguageText.text("map.offline.or"),
                modifier = Modifier.padding(horizontal = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
            HorizontalDivider(modifier = Modifier.weight(1f))
        }
        // One entry per imported offline map, with its remove button and details.
        offlineFiles.value.forEach { entry ->
            val label = OfflineMapRules.plainLabel(entry.label, 80)
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        label,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    TextButton(
                        onClick = { confirmRemoveMap.value = entry.id },
                    ) { Text(LanguageText.text("map.offline.remove")) }
                }
                // The detail template is filled by named placeholders. The name is the trimmed
                // label, the zooms are shown as plain numbers, and the size comes from sizeLabel
                // applied to entry.bytes.
                Text(
                    LanguageText.text(
                        "map.offline.detail",
                        mapOf(
                            "name" to label,
                            "min" to "${entry.minZoom}",
                            "max" to "${entry.maxZoom}",
                            "size" to OfflineMapRules.sizeLabel(entry.bytes),
                        ),
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Per map, not global: the row orientation is stored with each imported map.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f).padding(vertical = 4.dp)) {
                    Text(
                        LanguageText.text("map.offline.rows"),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        LanguageText.text("map.offline.rows.note"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The switch shows this entry's stored rowsFlipped value and sends changes with
                // the entry's id, so the other maps are not affected.
                VeltazaSwitch(
                    checked = entry.rowsFlipped,
                    onCheckedChange = { vm.setOfflineRowsFlipped(entry.id, it) },
                )
            }
        }
        VeltazaActionButton({ loadMapFile.launch(arrayOf("*/*")) }) {
            Text(LanguageText.text("map.offline.load"))
        }
        Note(LanguageText.text("map.offline.help"))

        // Optional overlays over the basemap; only available with online lookup and no offline map.
        Text(
            LanguageText.text("settings.map.overlays"),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
        // One row per MapOverlay, labelled with its basemap's label key; every row has the same
        // subtitle.
        for (overlay in MapOverlay.entries) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f).padding(vertical = 4.dp)) {
                    Text(
                        LanguageText.text(overlay.basemap.labelKey),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        LanguageText.text("map.united.states"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The checked state is shown even when the switch is disabled, so overlays already
                // stored stay visible while an offline map is set or online lookup is off.
                // Toggling on adds the overlay to settings.mapOverlays and toggling off removes
                // it, both through updateSettings.
                VeltazaSwitch(
                    checked = overlay in settings.mapOverlays,
                    onCheckedChange = { wanted ->
                        vm.updateSettings { s ->
                            s.copy(
                                mapOverlays =
                                    if (wanted) s.mapOverlays + overlay else s.mapOverlays - overlay,
                            )
                        }
                    },
                    enabled = onlineLookup && !hasMapId,
                )
            }
        }

        // Clearing stored map data asks for confirmation first.
        VeltazaActionButton({ confirmClearMaps.value = true }) {
            Text(LanguageText.text("settings.map.clear"))
        }
        Note(LanguageText.text("settings.map.clear.body"))
    }
}
