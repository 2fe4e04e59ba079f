/*
 * Renders the map settings inside a settings card: an online-lookup switch, a basemap picker, a
 * key field for basemaps that need one, one switch per overlay, and a button that asks to clear
 * maps. Each setting change goes through the view model's updateSettings or finishMapKey. Locally
 * the composable keeps only a key draft and a focus flag. The three shared menu and confirmation
 * cells are written through property delegates, so the caller sees those writes. Turning online
 * lookup off disables the picker and the overlay switches and hides the key field.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKey
import app.veltaza.domain.MapOverlay
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The body of the map section card in [SettingsScreen]. The menu-state cells (`mapMenuOpen`,
 * `posMenuOpen`, `confirmClearMaps`) are owned by [SettingsScreen] and passed in as state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.SettingsMapCardContent(
  settings: AppSettings,

  mapMenuDelegate: MutableState<Boolean>,

  positionMenuDelegate: MutableState<Boolean>,

  vm: VeltazaViewModel,

  confirmClearMapsDelegate: MutableState<Boolean>,
) {
  // Writes to this delegated variable land in the caller's MutableState, so the caller picks them
  // up on its next recomposition.
  var mapMenuOpen by mapMenuDelegate

  // This card only ever sets posMenuOpen to false, and only when the basemap menu opens.
  var posMenuOpen by positionMenuDelegate

  var confirmClearMaps by confirmClearMapsDelegate

  Row(verticalAlignment = Alignment.CenterVertically) {
    Text(LanguageText.text("ui.online.place.names.maps"), Modifier.weight(1f))
    // Turning the switch on or off replaces the settings via copy; every later check in this card
    // reads settings.onlineLookup, so the next composition enables or disables the rest.
    VeltazaSwitch(settings.onlineLookup, { on -> vm.updateSettings { it.copy(onlineLookup = on) } })
  }
  Note(LanguageText.text("ui.internet.debrief.places.turn"))
  val settingsOnline = settings.onlineLookup
  // The area menu only opens, and the key field only shows, while online lookup is on.
  val menuOpen = mapMenuOpen && settingsOnline
  // mapMenuOpen is masked rather than cleared while offline, so if it was true when lookup went
  // off, the menu shows again once lookup is back on.
  ExposedDropdownMenuBox(
    expanded = menuOpen,
    onExpandedChange = { open ->
      if (settingsOnline) {
        mapMenuOpen = open
        // Opening the basemap menu closes the position menu, so this path never leaves both shared
        // menus open.
        if (open) {
          posMenuOpen = false
        }
      }
    },
    content = {
        OutlinedTextField(
          value = LanguageText.text(settings.mapBasemap.labelKey), onValueChange = { }, readOnly = true,
          label = { Text(LanguageText.text("settings.map.choice")) },
          singleLine = true, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuOpen) },
          modifier = Modifier.menuAnchor().fillMaxWidth(), enabled = settingsOnline,
        )
        ExposedDropdownMenu(expanded = menuOpen, onDismissRequest = { mapMenuOpen = false }) {
          run {
            val menuState = menuOpen
            MapBasemap.entries.forEach { option ->
              DropdownMenuItem(
                leadingIcon = when {
                  // The selected basemap gets a check icon, and the other entries get a 24 dp
                  // spacer so their labels line up with the checked one.
                  settings.mapBasemap == option -> {
                    { Icon(Icons.Filled.Check, contentDescription = LanguageText.text("cd.selected")) }
                  }
                  menuState -> { { Spacer(Modifier.width(24.dp)) } }
                  else -> null
                },
                text = { Text(LanguageText.text(option.labelKey)) },
                trailingIcon = null,
                onClick = {
                  vm.updateSettings { settings -> settings.copy(mapBasemap = option) }
                  mapMenuOpen = false
                },
                enabled = true,
              )
            }
          }
        }
    },
    modifier = Modifier.fillMaxWidth(),
  )
  // The key field appears only while online lookup is on and the chosen basemap has needsKey set.
  if (settingsOnline && settings.mapBasemap.needsKey) {
    val mapService = settings.mapBasemap.service
    // savedKey is read on each composition, but the draft is seeded from it only when mapService
    // changes. Two basemaps with the same service therefore share whatever draft is being typed.
    val savedKey = vm.mapKey(settings.mapBasemap)
    // Kept as local state so edits show while typing; committed on Done or blur.
    val keyDraft = remember(mapService) { mutableStateOf(savedKey) }
    // Skips the first focus callback, which arrives before the field was ever focused.
    val hadKeyOnSelect = remember(mapService) { mutableStateOf(true) }
    VeltazaOutlinedField(
      value = keyDraft.value,
      onValueChange = { key ->
        // A denied key goes straight to the view model instead of becoming the draft.
        val pasted = MapKey.verdict(key)
        if (pasted == MapKey.Verdict.DENIED) {
          // Denied input is handed over as typed and never shown; keyDraft keeps its previous
          // value.
          vm.finishMapKey(settings.mapBasemap, key)
        } else {
          keyDraft.value = key
        }
      },
      label = LanguageText.text("map.key.label"),
      placeholder = LanguageText.text("map.key.hint"),
      keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
      keyboardActions = KeyboardActions(
        onDone = { vm.finishMapKey(settings.mapBasemap, keyDraft.value) }),
      modifier = Modifier.fillMaxWidth().onFocusChanged { focus ->
        when {
          // Gaining focus clears the flag. In the sequence unfocused, focused, unfocused, the
          // first callback only clears the flag and the last one commits the draft once.
          focus.isFocused -> hadKeyOnSelect.value = false
          hadKeyOnSelect.value -> hadKeyOnSelect.value = false
          else -> vm.finishMapKey(settings.mapBasemap, keyDraft.value)
        }
      },
    )
  }
  // The about text always shows; the needs-online note below it shows only while lookup is off.
  Text(text = LanguageText.text("settings.map.about"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
  if (!settingsOnline) {
    Text(text = LanguageText.text("settings.map.needs.online"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
  }
  Text(text = LanguageText.text("settings.map.overlays"), modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.labelLarge)
  // Each MapOverlay entry gets its own row, labelled with its basemap's label and a fixed
  // subtitle.
  MapOverlay.entries.forEach { overlay ->
    Row(verticalAlignment = Alignment.CenterVertically) {
      Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
        Text(text = LanguageText.text(overlay.basemap.labelKey), style = MaterialTheme.typography.labelLarge)
        Text(text = LanguageText.text("map.united.states"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
      }
      // Switching on adds the overlay to mapOverlays and switching off removes it. While offline
      // the switch is disabled but still shows the saved selection.
      VeltazaSwitch(
        settings.mapOverlays.contains(overlay),
        { on ->
          vm.updateSettings { s ->
            s.copy(mapOverlays = if (on) s.mapOverlays + overlay else s.mapOverlays - overlay)
          }
        },
        enabled = settingsOnline,
      )
    }
  }
  // The button only raises the confirmation flag; nothing is cleared in this composable.
  VeltazaActionButton(
    onClick = { confirmClearMaps = true },
  ) {
    Text(LanguageText.text("settings.map.clear"))
  }
  Note(LanguageText.text("settings.map.clear.body"))
}
