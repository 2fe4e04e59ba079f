/*
 * Lays out the GNSS warnings card inside a column: two single-choice chip rows and one switch,
 * each followed by a short note. No state is kept here; every control writes through
 * vm.updateSettings with a copy of the settings in which only its own field changes, and the card
 * redraws from the new settings passed back in. Which chip or switch is lit is read straight from
 * settings, so the view cannot drift from what is stored.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.AppSettings
import app.veltaza.domain.GnssAlertFloor
import app.veltaza.domain.GnssSensitivity
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The GNSS warnings card: how deep a drop the check waits for, the level a warning starts at,
 * and whether a held signal with falling gain warns too.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.TrustedWarningsCardContent(settings: AppSettings, vm: VeltazaViewModel) {
    Text(LanguageText.text("ui.sensitivity.label"))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per enum entry, so adding a level adds a chip; a chip is lit only when its
        // entry equals the stored level, which keeps the row single-choice.
        GnssSensitivity.entries.forEach { level ->
            VeltazaFilterChip(
                selected = settings.gnssSensitivity == level,
                onClick = { vm.updateSettings { it.copy(gnssSensitivity = level) } },
                label = { Text(level.label()) },
            )
        }
    }
    Note(LanguageText.text("ui.low.waits.deeper.drop"))
    Text(LanguageText.text("ui.alert.label.2"))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Same pattern as the sensitivity row: tapping a floor replaces the stored one rather than
        // toggling it.
        GnssAlertFloor.entries.forEach { floor ->
            VeltazaFilterChip(
                selected = settings.gnssAlertFloor == floor,
                onClick = { vm.updateSettings { it.copy(gnssAlertFloor = floor) } },
                label = { Text(floor.label()) },
            )
        }
    }
    Note(LanguageText.text("ui.popup.red.line.beep"))
    // weight(1f) gives the label the spare width, pushing the switch to the row's end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.spoofing.checks"), Modifier.weight(1f))
        // The switch flips gnssSpoofChecks alone; the chip rows above stay usable whatever it
        // says.
        VeltazaSwitch(settings.gnssSpoofChecks, { on -> vm.updateSettings { it.copy(gnssSpoofChecks = on) } })
    }
    Note(LanguageText.text("ui.warns.when.gain.falls"))
}
