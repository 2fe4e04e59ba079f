package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The GNSS topic's main switch, the interference check. It turns on only once this phone is
 * calibrated (a drop means something only against how this phone hears the sky), and not while
 * a calibration runs; it can always be turned off.
 */
@Composable
internal fun ColumnScope.GnssCardContent(
    gnssReady: Boolean,
    settings: AppSettings,
    vm: VeltazaViewModel,
    gnssCal: State<GnssCalibration>,
) {
    val calibrated = vm.gnssProfile.collectAsStateWithLifecycle().value != null
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.gnss.interference.check"), Modifier.weight(1f))
        VeltazaSwitch(
            checked = settings.gnssMonitor,
            onCheckedChange = { on -> vm.updateSettings { it.copy(gnssMonitor = on) } },
            enabled = settings.gnssMonitor || (gnssReady && calibrated && !gnssCal.value.running),
        )
    }
    Note(LanguageText.text("ui.detects.interference.spoofing.gnss"))
    Note(LanguageText.text("ui.hit.opens.popup.after"))
    if (!calibrated) Note(LanguageText.text("ui.calibrate.phone.before.turning"))
}
