/*
 * Renders the TAK feed part of the settings column. It shows a localized note with the
 * privacy-mode label filled in, then a labelled switch that writes takEnabled back through
 * model.updateSettings as a copy of the settings. The switch shows whatever settings value is
 * passed in, so a toggle appears only once new settings arrive.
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
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

@Composable
internal fun ColumnScope.TakFeedToggle(
    settings: AppSettings,
    model: VeltazaViewModel,
) {
    Note(LanguageText.text("ui.radios.hear.pinned.phone", mapOf("privacy" to LanguageText.text("ui.privacy.mode"))))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the label fill the spare width, which pushes the switch to the end of the
        // row.
        Text(LanguageText.text("ui.tak.cot.feed"), modifier = Modifier.weight(1f))
        VeltazaSwitch(settings.takEnabled, { enabled ->
            model.updateSettings { it.copy(takEnabled = enabled) }
        })
    }
    // The highlighted hint appears only when both the feed and demoMode are on.
    if (settings.takEnabled && settings.demoMode) Text(LanguageText.text("ui.privacy.mode.so.feed"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
}
