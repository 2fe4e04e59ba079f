/*
 * Renders the map picker inside an exposed dropdown box. It shows a field with the current choice,
 * then one row for each pickable basemap and one row for each offline map file. The caller owns
 * the open flag through mapMenu, and every row click closes the menu before passing the choice to
 * the view model. A chosen offline file takes precedence over the basemap for both the field label
 * and the check mark.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.data.OfflineMapEntry
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.OfflineMapRules
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaDropdownField

/**
 * open only controls what is displayed. The menu is closed only by writing false to mapMenu, so
 * the caller must derive open from that state for dismissal to work.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.MapBasemapMenu(
  open: Boolean,
  fileChosen: Boolean,
  settings: AppSettings,
  mapMenu: MutableState<Boolean>,
  offlineFiles: State<List<OfflineMapEntry>>,
  vm: VeltazaViewModel,
) {

VeltazaDropdownField(
  LanguageText.text("settings.map.choice"),
  if (fileChosen) OfflineMapRules.plainLabel(settings.offlineMapName, 80) else LanguageText.text(settings.mapBasemap.labelKey),
  open,
)

ExposedDropdownMenu(
  expanded = open,
  onDismissRequest = { mapMenu.value = false },
) {
  // Basemaps with inPicker false are never listed, but the field can still show one if it is the
  // current settings value.
  MapBasemap.entries.filter { it.inPicker }.forEach { basemap ->
    val selected = !fileChosen && basemap == settings.mapBasemap
    // Subtitle keys are joined with a middle dot. An empty list gives a blank string, which
    // ifBlank turns into null, so the row has no second line and uses 2dp vertical padding instead
    // of 6dp.
    val subtitle = basemap.subtitleKeys.joinToString(" · ") { LanguageText.text(it) }.ifBlank { null }
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 32.dp)
        .clickable {
          // Closing and selecting happen in the same click, so there is no separate confirm step.
          mapMenu.value = false
          vm.selectMap(basemap)
        }
        .padding(horizontal = 12.dp, vertical = if (subtitle == null) 2.dp else 6.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(Modifier.weight(1f)) {
        Text(LanguageText.text(basemap.labelKey), style = MaterialTheme.typography.labelLarge)
        if (subtitle != null) {
          Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
      }
      // Basemaps that need a key get a small marker, and the row stays clickable either way.
      if (basemap.needsKey) {
        Text(
          LanguageText.text("map.key.mark"),
          modifier = Modifier.padding(start = 8.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.labelSmall,
        )
      }
      if (selected) {
        Icon(Icons.Outlined.Check, contentDescription = null)
      }
    }
  }

  offlineFiles.value.forEach { file ->
    val label = OfflineMapRules.plainLabel(file.label, 80)
    // The check mark comes from the id match alone and does not depend on fileChosen.
    val selected = file.id == settings.offlineMapId
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 32.dp)
        .clickable {
          mapMenu.value = false
          vm.selectOfflineMap(file.id)
        }
        .padding(horizontal = 12.dp, vertical = 6.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
      if (selected) {
        Icon(Icons.Outlined.Check, contentDescription = null)
      }
    }
  }
}

}
