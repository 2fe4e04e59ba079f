/*
 * Shows four alert toggle rows, for speed, red, gunshot and camera alerts, each bound to one flag
 * in the settings. A change passes the view model a copy of the settings with only that flag
 * replaced. All four rows use the same gate: their sync controls are off while the sensor status
 * is busy.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

@Suppress("LongMethod", "FunctionOnlyReturningConstant", "UnusedPrivateProperty")
internal class SensorAlertRows(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    private val sensors: State<SensorStatus>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SensorAlertRow(
            label = LanguageText.text("settings.layer.alert.speed"),
            enabled = settings.speedAlert,
            syncEnabled = !sensors.value.busy,
        ) { enabled -> vm.updateSettings { it.copy(speedAlert = enabled) } }
        SensorAlertRow(
            label = LanguageText.text("settings.layer.alert.red"),
            enabled = settings.redAlert,
            syncEnabled = !sensors.value.busy,
        ) { enabled -> vm.updateSettings { it.copy(redAlert = enabled) } }
        SensorAlertRow(
            label = LanguageText.text("settings.layer.alert.gun"),
            enabled = settings.gunshotAlert,
            syncEnabled = !sensors.value.busy,
        ) { enabled -> vm.updateSettings { it.copy(gunshotAlert = enabled) } }
        SensorAlertRow(
            label = LanguageText.text("settings.layer.alert.camera"),
            enabled = settings.cameraAlert,
            syncEnabled = !sensors.value.busy,
        ) { enabled -> vm.updateSettings { it.copy(cameraAlert = enabled) } }
    }
}
