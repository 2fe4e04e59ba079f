/*
 * Shows one toggle row for the plate alert. Turning it on or off stores the new flag in the
 * settings through the view model. The row's sync control is disabled while the flock status is
 * busy.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

@Suppress("LongMethod", "FunctionOnlyReturningConstant", "UnusedPrivateProperty")
internal class FlockAlertRow(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    private val flock: State<SensorStatus>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // flock.value is read inside invoke, so a change in busy state recomposes this row and
        // refreshes syncEnabled.
        SensorAlertRow(
            label = LanguageText.text("settings.layer.alert.plate"),
            enabled = settings.flockAlert,
            syncEnabled = !flock.value.busy,
        ) { enabled -> vm.updateSettings { it.copy(flockAlert = enabled) } }
    }
}
