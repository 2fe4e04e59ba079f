/*
 * Renders the automation settings as three labelled switches, each followed by a note, and then
 * the alert feed controls. Each switch takes its state from the AppSettings snapshot given to the
 * constructor. It writes back only through vm.updateSettings, with a copy that changes one field,
 * so the switches show a new value only once a new settings object is passed in.
 */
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

internal class SettingsScreenAutomationSection(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
) {

    @Composable
    operator fun invoke(sectionCard: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label all the width the switch leaves over, so every switch
            // lines up at the row's end.
            Text(LanguageText.text("settings.automation.allow"), modifier = Modifier.weight(1f))
            // The copy lambda changes only automationAllowed, so every other field keeps whatever
            // value updateSettings hands to it.
            VeltazaSwitch(
                checked = settings.automationAllowed,
                onCheckedChange = { v -> vm.updateSettings { it.copy(automationAllowed = v) } },
            )
        }
        Note(LanguageText.text("settings.automation.note"))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("settings.automation.export"), modifier = Modifier.weight(1f))
            VeltazaSwitch(
                checked = settings.exportSitOnEnd,
                onCheckedChange = { v -> vm.updateSettings { it.copy(exportSitOnEnd = v) } },
            )
        }
        Note(LanguageText.text("settings.automation.export.note"))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("settings.automation.boot"), modifier = Modifier.weight(1f))
            VeltazaSwitch(
                checked = settings.scanOnBoot,
                onCheckedChange = { v -> vm.updateSettings { it.copy(scanOnBoot = v) } },
            )
        }
        Note(LanguageText.text("settings.automation.boot.note"))

        AlertFeedSettings(
            settings = settings,
            vm = vm,
        )
    }
}
