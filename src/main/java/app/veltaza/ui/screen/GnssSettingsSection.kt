/*
 * Shows the GNSS settings inside a section card as three labelled switches, each followed by a
 * localized note. The class is itself a composable function of ColumnScope, so it can be passed
 * where such a lambda is expected. Each switch shows a flag from the AppSettings it was built
 * with, and each toggle goes to the view model.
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

class GnssSettingsSection(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    ) : @Composable (ColumnScope) -> Unit {
    @Composable override fun invoke(sectionCard: ColumnScope) { with(sectionCard) {
        Note(LanguageText.text("gnss.receiver.note"))
        // The weighted label takes the leftover width, pushing the switch to the row's end;
        // updateSettings receives a copy of the state with only this one flag changed.
        Row(verticalAlignment = Alignment.CenterVertically) { Text(LanguageText.text("ui.full.tracking"), Modifier.weight(1f)); VeltazaSwitch(settings.gnssFullTracking) { checked -> vm.updateSettings { state -> state.copy(gnssFullTracking = checked) } } }
        Note(LanguageText.text("ui.keeps.gps.receiver.awake"))
        Row(verticalAlignment = Alignment.CenterVertically) { Text(LanguageText.text("ui.fading.together.check"), Modifier.weight(1f)); VeltazaSwitch(settings.gnssCorrelation) { checked -> vm.updateSettings { state -> state.copy(gnssCorrelation = checked) } } }
        Note(LanguageText.text("ui.watches.satellites.fading.same"))
        Row(verticalAlignment = Alignment.CenterVertically) { Text(LanguageText.text("ui.invert.gain"), Modifier.weight(1f)); VeltazaSwitch(settings.gnssInvertAgc) { checked -> vm.updateSettings { state -> state.copy(gnssInvertAgc = checked) } } }
        // The "diag" value is itself localized, so the note names the diagnostics label in the
        // current language.
        Note(LanguageText.text("ui.few.phones.report.gain", mapOf("diag" to LanguageText.text("ui.diagnostics.label"))))
    }}
}
