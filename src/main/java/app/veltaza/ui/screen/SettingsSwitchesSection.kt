/*
 * Lays out four labelled switch rows inside the caller's column, each followed by a smaller note.
 * Every toggle sends a copy of the settings with one field changed through vm.updateSettings and
 * keeps no local state. The shown value only changes once the caller passes new settings or
 * followPhone back in. The schedule switch sets followPhone, which also decides what the
 * night-mode row shows.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The ColumnScope receiver means this can only be called inside a Column, where the rows and notes
 * stack vertically; followPhone comes in as its own argument, not read from settings here.
 */
@Composable
internal fun ColumnScope.SettingsSwitchesSection(
    followPhone: Boolean,
    state: VeltazaUi,
    settings: AppSettings,
    vm: VeltazaViewModel
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A weight of 1f lets the label fill the spare width, so the switch sits at the row's end.
        Text(LanguageText.text("ui.night.mode"), Modifier.weight(1f))
        // While following the phone, the switch mirrors the phone's dark state and is locked
        VeltazaSwitch(
            checked = if (followPhone) state.darkOut else settings.nightMode,
            onCheckedChange = { checked -> vm.updateSettings { it.copy(nightMode = checked) } },
            enabled = !followPhone
        )
    }
    // The smaller type in onSurfaceVariant marks this as a note on the row above.
    Text(
        LanguageText.text("ui.red.black.so.dark"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.night.schedule"), Modifier.weight(1f))
        // This writes nightFollowPhone, but checked follows the followPhone argument, so the
        // switch only flips when the caller recomposes with the new value.
        VeltazaSwitch(
            checked = followPhone,
            onCheckedChange = { checked -> vm.updateSettings { it.copy(nightFollowPhone = checked) } }
        )
    }
    Text(
        LanguageText.text("ui.night.schedule.note"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.keep.screen"), Modifier.weight(1f))
        VeltazaSwitch(
            checked = settings.keepScreenOn,
            onCheckedChange = { checked -> vm.updateSettings { it.copy(keepScreenOn = checked) } }
        )
    }
    Text(
        LanguageText.text("ui.screen.stays.awake.while"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.privacy.mode"), Modifier.weight(1f))
        // Labelled as privacy mode but stored in the demoMode field.
        VeltazaSwitch(
            checked = settings.demoMode,
            onCheckedChange = { checked -> vm.updateSettings { it.copy(demoMode = checked) } }
        )
    }
    Text(
        LanguageText.text("ui.hides.last.half.each"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
