/*
 * Renders the alerts section of the settings screen as label-and-switch rows, each followed by a
 * small explanatory note, stacked inside the caller's column. Most switches write back through the
 * view model's updateSettings, returning a copy of the settings with one field changed. The mute
 * switch instead calls setAlertSoundMuted and reads its state from the separate soundMuted flag.
 * Dependent switches are disabled while the switches they depend on are off. The speech choices
 * are drawn by SettingsScreenWhatSayOptions in a wrapping row.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * Every switch's checked state is read from these constructor values, not from the tap itself, so
 * a toggle only shows once the content is rebuilt with updated values.
 */
private class SettingsScreenAlertsContent(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    private val soundMuted: Boolean
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Remembered with vm as the key, so the same lambda survives recompositions and is rebuilt
        // only for a new view model; it copies the settings that updateSettings hands in, not the
        // settings snapshot, so other fields are not overwritten with older values.
        val setAlertsEnabledCallback = remember<(Boolean) -> Unit>(vm) { { alertsEnabled:Boolean -> vm.updateSettings { it.copy(alertsEnabled = alertsEnabled) } } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the label all remaining width, pushing the switch to the row's end.
            Text(LanguageText.text("ui.watchlist.alerts"), modifier = Modifier.weight(1f))
            VeltazaSwitch(checked = settings.alertsEnabled, onCheckedChange = setAlertsEnabledCallback)
        }
        Text(LanguageText.text("ui.beep.voice.flash.jump"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

        // Muting is not a settings field here: it goes through its own view model call, and unlike
        // the beep and voice switches it stays enabled when alerts are off.
        val setAlertSoundMutedCallback = remember<(Boolean) -> Unit>(vm) { { muted:Boolean -> vm.setAlertSoundMuted(muted) } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.mute.alert.sound"), modifier = Modifier.weight(1f))
            VeltazaSwitch(checked = soundMuted, onCheckedChange = setAlertSoundMutedCallback)
        }
        Text(LanguageText.text("ui.mute.alert.sound.note"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        val setAlertBeepCallback = remember<(Boolean) -> Unit>(vm) { { alertBeep:Boolean -> vm.updateSettings { it.copy(alertBeep = alertBeep) } } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.beep.watched.signature"), modifier = Modifier.weight(1f))
            // Usable only while alerts are enabled; when alerts are off the switch still shows the
            // stored alertBeep value but cannot be changed.
            VeltazaSwitch(checked = settings.alertBeep, onCheckedChange = setAlertBeepCallback, enabled = settings.alertsEnabled)
        }
        Text(LanguageText.text("ui.double.pip.media.volume"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        val setAlertVoiceCallback = remember<(Boolean) -> Unit>(vm) { { alertVoice:Boolean -> vm.updateSettings { it.copy(alertVoice = alertVoice) } } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.voice.watched.signature"), modifier = Modifier.weight(1f))
            VeltazaSwitch(checked = settings.alertVoice, onCheckedChange = setAlertVoiceCallback, enabled = settings.alertsEnabled)
        }
        Text(LanguageText.text("ui.says.class.signature.same"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(LanguageText.text("ui.what.say"), style = MaterialTheme.typography.labelLarge)
        // Options that do not fit on one line wrap onto the next, with 8dp between items.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SettingsScreenWhatSayOptions(settings, vm)
        }
        Text(LanguageText.text("ui.class.group.live.such"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        val setAlertVoiceWifiName = remember<(Boolean) -> Unit>(vm) { { alertVoiceWifiName:Boolean -> vm.updateSettings { it.copy(alertVoiceWifiName = alertVoiceWifiName) } } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("voice.wifi.name"), modifier = Modifier.weight(1f))
            // Requires both alertsEnabled and alertVoice; for example, alerts on with voice off
            // leaves this switch disabled.
            VeltazaSwitch(
                checked = settings.alertVoiceWifiName,
                onCheckedChange = setAlertVoiceWifiName,
                enabled = settings.alertsEnabled && settings.alertVoice
            )
        }
        Text(LanguageText.text("voice.wifi.name.note"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        val setAlertVoiceWifiHidden = remember<(Boolean) -> Unit>(vm) { { alertVoiceWifiHidden:Boolean -> vm.updateSettings { it.copy(alertVoiceWifiHidden = alertVoiceWifiHidden) } } }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("voice.wifi.hidden"), modifier = Modifier.weight(1f))
            // Follows the same two-switch rule as the wifi name switch above.
            VeltazaSwitch(
                checked = settings.alertVoiceWifiHidden,
                onCheckedChange = setAlertVoiceWifiHidden,
                enabled = settings.alertsEnabled && settings.alertVoice
            )
        }
        Text(LanguageText.text("voice.wifi.hidden.note"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
