/*
 * Builds the known-cameras card as two matching blocks, one per map layer, followed by a closing
 * heading and note. Each block shows a switch, a note, the state of its saved list and, only while
 * that layer's setting is on, its alert rows. Each block reads its own FlockCache state and gets
 * callback objects built around vm. LayerListState shows at most one progress note, then any
 * notice, then the save date with an Update button.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch
import java.text.DateFormat
import java.util.Date

/**
 * The known-cameras card: the plate-reader and other-sensor map layers, each with the state of
 * its downloaded list (progress, the last save, what an update would add, why a download
 * failed) and, while the layer is on, its voice alerts.
 */
@Composable
internal fun ColumnScope.LayerCardContent(
    settings: AppSettings,
    vm: VeltazaViewModel,
    flock: State<FlockCache>,
    sensors: State<FlockCache>,
) {
    // The switch is disabled while the list is busy, so the layer cannot be turned on or off
    // during a download.
    LayerSwitch(LanguageText.text("settings.layer.flock"), settings.flockLayer, !flock.value.busy, FlockLayerSetter(vm))
    Note(LanguageText.text("settings.layer.note"))
    LayerListState(flock.value, FlockLayerUpdater(vm))
    // The trailing () invokes whatever FlockAlertRow returns; these rows exist only while
    // flockLayer is on.
    if (settings.flockLayer) FlockAlertRow(settings, vm, flock)()
    LayerSwitch(LanguageText.text("settings.layer.other"), settings.sensorLayer, !sensors.value.busy, SetSensorLayer(vm))
    Note(LanguageText.text("settings.layer.other.note"))
    LayerListState(sensors.value, UpdateSensorLayer(vm))
    if (settings.sensorLayer) SensorAlertRows(settings, vm, sensors)()
    Text(LanguageText.text("settings.layer.channel"), style = MaterialTheme.typography.labelLarge)
    Note(LanguageText.text("settings.layer.channel.body"))
}

@Composable
private fun LayerSwitch(label: String, on: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        VeltazaSwitch(on, onChange, enabled = enabled)
    }
}

/** What the saved list is doing: downloading, processing, a failure note, or when it was saved. */
@Composable
private fun LayerListState(list: FlockCache, onUpdate: () -> Unit) {
    // The first true branch wins, so with both processing and busy set only the processing note
    // shows.
    when {
        list.processing -> Note(LanguageText.text("settings.layer.processing"))
        // percent is passed as text, so 42 fills the n placeholder with "42".
        list.busy -> Note(LanguageText.text("settings.layer.downloading", mapOf("n" to "${list.percent}")))
    }
    list.noticeKey?.let { key ->
        Note(if (list.noticeCode.isNotEmpty()) LanguageText.text(key, mapOf("code" to list.noticeCode)) else LanguageText.text(key))
        if (list.noticeKeep) Note(LanguageText.text("settings.layer.failed.unchanged"))
    }
    // A savedAt of zero or less means no save is shown; the row is also hidden while busy, so
    // Update is not offered during a download.
    if (list.savedAt > 0 && !list.busy) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Note(LanguageText.text("settings.layer.saved", mapOf("date" to DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageText.dateLocale()).format(Date(list.savedAt)))))
            // The empty weighted Text acts as a spacer that pushes the Update button to the row's
            // end.
            Text("", Modifier.weight(1f))
            TextButton(onClick = onUpdate) { Text(LanguageText.text("settings.layer.update")) }
        }
        // These two notes appear only alongside a saved date, never for an unsaved or busy list.
        if (!list.fullList) Note(LanguageText.text("settings.layer.more"))
        if (!list.dated) Note(LanguageText.text("settings.layer.details"))
    }
}
