/*
 * Builds the watchlist alert settings inside a column. It holds a master alerts switch, beep and
 * voice switches, a voice phrase chip picker, a test button and two Wi-Fi voice switches, each
 * followed by a small note. Every control reads its value from the passed AppSettings and writes
 * back through vm.updateSettings, using a copy that changes one field, so the screen redraws from
 * the new settings rather than from local state. Enabling has two levels: alertsEnabled gates
 * every control below the master switch, and alertVoice also gates the phrase chips and the Wi-Fi
 * switches.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.AlertVoiceWhat
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaSwitch

/**
 * FlowRow is an experimental layout API, so this opt-in is needed for the chip row to compile
 * without warnings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.WatchlistCardContent(settings: AppSettings, vm: VeltazaViewModel) {
    // The master switch has no enabled flag, so alerts can always be turned back on.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the label fill the spare width, which pushes the switch to the row's
        // end.
        Text(LanguageText.text("ui.watchlist.alerts"), Modifier.weight(1f))
        VeltazaSwitch(
            settings.alertsEnabled,
            { enabled -> vm.updateSettings { it.copy(alertsEnabled = enabled) } },
        )
    }
    Text(
        text = LanguageText.text("ui.beep.voice.flash.jump"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.beep.watched.signature"), Modifier.weight(1f))
        // Disabling only greys the switch out. The stored alertBeep value is kept while alerts are
        // off and applies again when they return.
        VeltazaSwitch(
            settings.alertBeep,
            { enabled -> vm.updateSettings { it.copy(alertBeep = enabled) } },
            enabled = settings.alertsEnabled,
        )
    }
    Text(
        text = LanguageText.text("ui.double.pip.media.volume"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.voice.watched.signature"), Modifier.weight(1f))
        // Turning voice off greys out the phrase chips and both Wi-Fi switches below, but their
        // stored values stay unchanged.
        VeltazaSwitch(
            settings.alertVoice,
            { enabled -> vm.updateSettings { it.copy(alertVoice = enabled) } },
            enabled = settings.alertsEnabled,
        )
    }
    Text(
        text = LanguageText.text("ui.says.class.signature.same"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Text(LanguageText.text("ui.what.say"), style = MaterialTheme.typography.labelLarge)
    // spacedBy sets only the horizontal gap between chips; no vertical gap is set for chips that
    // wrap onto a new row.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Single choice: a chip shows selected only when its entry equals alertVoiceWhat, and
        // tapping one replaces the stored choice. Chips respond only while both alerts and voice
        // are on.
        AlertVoiceWhat.entries.forEach { phrase ->
            InputChip(
                selected = settings.alertVoiceWhat == phrase,
                onClick = { vm.updateSettings { it.copy(alertVoiceWhat = phrase) } },
                enabled = settings.alertsEnabled && settings.alertVoice,
                label = { Text(phrase.label()) },
            )
        }
    }
    Text(
        text = LanguageText.text("ui.class.group.live.such"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Plays the watched-radio alert once, as the switches above say.
    VeltazaActionButton({ vm.testAlert() }, enabled = settings.alertsEnabled) { TestAlertText() }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("voice.wifi.name"), Modifier.weight(1f))
        // Needs both flags. For example, with alertsEnabled true and alertVoice false, this switch
        // is disabled.
        VeltazaSwitch(
            settings.alertVoiceWifiName,
            { enabled -> vm.updateSettings { it.copy(alertVoiceWifiName = enabled) } },
            enabled = settings.alertsEnabled && settings.alertVoice,
        )
    }
    Text(
        text = LanguageText.text("voice.wifi.name.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("voice.wifi.hidden"), Modifier.weight(1f))
        // Gated the same way as the Wi-Fi name switch, but it writes its own field, so the two can
        // be set independently.
        VeltazaSwitch(
            settings.alertVoiceWifiHidden,
            { enabled -> vm.updateSettings { it.copy(alertVoiceWifiHidden = enabled) } },
            enabled = settings.alertsEnabled && settings.alertVoice,
        )
    }
    Text(
        text = LanguageText.text("voice.wifi.hidden.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
