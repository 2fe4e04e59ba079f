/*
 * Renders three labelled switch rows, each followed by a small hint line, and each switch flips
 * one Boolean in AppSettings. A switch shows the value from the settings object passed in at
 * construction. A change goes to vm.updateSettings as a copy with that single field replaced. The
 * row shows the new value only after the caller recomposes with an updated settings object.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

// Night-mode, keep-screen-on and privacy-mode toggle rows, each with a hint line.
internal class SettingsSwitchRows(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        // The callback is remembered per vm, so VeltazaSwitch gets a stable callback, and the copy
        // leaves every other settings field unchanged.
        val nightModeChanged = remember(vm) { { enabled: Boolean ->
            vm.updateSettings { it.copy(nightMode = enabled) } 
        } }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the label all the remaining width, which pushes the switch to the
            // end of the row.
            Text(text = LanguageText.text("ui.night.mode"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.nightMode, nightModeChanged)
        }
        Text(
            LanguageText.text("ui.red.black.so.dark"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // This follows the night-mode pattern but touches only keepScreenOn.
        val keepScreenOnChanged = remember(vm) { { enabled: Boolean ->
            vm.updateSettings { it.copy(keepScreenOn = enabled) } 
        } }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(text = LanguageText.text("ui.keep.screen"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.keepScreenOn, keepScreenOnChanged)
        }
        Text(
            LanguageText.text("ui.screen.stays.awake.while"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The privacy-mode switch reads and writes the demoMode field.
        val demoModeChanged = remember(vm) { { enabled: Boolean ->
            vm.updateSettings { it.copy(demoMode = enabled) } 
        } }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(text = LanguageText.text("ui.privacy.mode"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.demoMode, demoModeChanged)
        }
        Text(
            LanguageText.text("ui.hides.last.half.each"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

}
