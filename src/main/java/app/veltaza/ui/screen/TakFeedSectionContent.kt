/*
 * Renders the feed settings block: a note, a labeled switch bound to settings.takEnabled, and a
 * hint. Toggling the switch sends vm.updateSettings a copy of the current settings with only
 * takEnabled changed. The screen reflects the change only once a new settings instance is passed
 * in.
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

internal class TakFeedSectionContent(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The note's "privacy" placeholder is filled with another localized string, the
        // privacy-mode name.
        Note(text = LanguageText.text(
            key = "ui.radios.hear.pinned.phone",
            values = mapOf("privacy" to LanguageText.text(key = "ui.privacy.mode")),
        ))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the label all leftover width, so the switch sits at the row's end.
            Text(
                text = LanguageText.text(key = "ui.tak.cot.feed"),
                modifier = Modifier.weight(weight = 1f),
            )
            // remember(vm) keeps one callback instance across recompositions until the view model
            // changes.
            VeltazaSwitch(
                checked = settings.takEnabled,
                onCheckedChange = remember(vm) {
                    { enabled -> vm.updateSettings { it.copy(takEnabled = enabled) } }
                },
            )
        }
        // Hint shown while the feed is on and privacy (demo) mode is active.
        if (settings.takEnabled && settings.demoMode) {
            Text(
                text = LanguageText.text(key = "ui.privacy.mode.so.feed"),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
