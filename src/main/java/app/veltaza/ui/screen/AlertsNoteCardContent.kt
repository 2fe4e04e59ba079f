package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The second watchlist card: what else a watched detection does besides the sound, a jump of
 * the live list to it and a silent system notification. Both follow the watchlist alerts switch.
 */
@Composable
internal fun ColumnScope.AlertsNoteCardContent(vm: VeltazaViewModel, settings: AppSettings) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.jump.new.watched.detection"), Modifier.weight(1f))
        VeltazaSwitch(settings.snapToBeep, { on -> vm.updateSettings { it.copy(snapToBeep = on) } }, enabled = settings.alertsEnabled)
    }
    Note(LanguageText.text("ui.live.scrolls.new.watched"))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.system.notification"), Modifier.weight(1f))
        VeltazaSwitch(settings.alertShade, { on -> vm.updateSettings { it.copy(alertShade = on) } }, enabled = settings.alertsEnabled)
    }
    Note(LanguageText.text("ui.silent.notification.when.watched"))
}
