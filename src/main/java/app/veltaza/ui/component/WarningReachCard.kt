/*
 * Renders the warning-delivery settings as one section: an intro note, then switches for beep,
 * voice and system notification, each followed by its note, with every switch state held by the
 * caller and changed only through its callback.
 */
package app.veltaza.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.veltaza.domain.LanguageText

/**
 * Card with the ways a warning can reach the user: beep, voice and system notification,
 * each a switch followed by a short note.
 */
@Composable
fun WarningReachCard(
    intro: String,
    beep: Boolean, onBeep: (Boolean) -> Unit,
    voice: Boolean, onVoice: (Boolean) -> Unit, voiceNote: String,
    shade: Boolean, onShade: (Boolean) -> Unit,
    beepNote: String = LanguageText.text("ui.same.pip.watchlist.hit"),
    shadeNote: String = LanguageText.text("ui.silent.notification.warning.popup"),
) {
    // Each note is emitted right after its switch, so adding a channel means adding a SwitchRow
    // and Note pair here.
    SectionCard(LanguageText.text("trusted.reach")) {
        Note(intro)
        SwitchRow(LanguageText.text("ui.beep.label"), beep, onBeep)
        Note(beepNote)
        SwitchRow(LanguageText.text("ui.voice.label"), voice, onVoice)
        Note(voiceNote)
        SwitchRow(LanguageText.text("ui.system.notification"), shade, onShade)
        Note(shadeNote)
    }
}

/**
 * The muted onSurfaceVariant color and small body style set notes apart from the switch labels.
 */
@Composable private fun Note(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the label take all remaining width, which pushes the switch to the row's
        // end.
        Text(label, Modifier.weight(1f))
        VeltazaSwitch(checked, onChange)
    }
}
