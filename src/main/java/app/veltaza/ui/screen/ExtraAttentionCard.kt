/*
 * Draws a full-width card on the error-container colour that lists attention notes, one labelled
 * row per pair in list order. The kind picks the row's localized label, and the text becomes its
 * value through Meta. An empty list still draws the card, with only its title.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText

/** What asks for extra attention on this radio: its signatures' attention notes and the user's own notes. */
@Composable
internal fun ExtraAttentionCard(attention: List<Pair<AttentionKind, String>>) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(Modifier.padding(12.dp)) {
            Text(LanguageText.text("chrome.extra.attention"), style = MaterialTheme.typography.titleSmall)
            for ((kind, text) in attention) {
                // Because this when is used as an expression, it must cover every AttentionKind,
                // so a new kind will not compile until it gets a label here.
                val label = when (kind) {
                    AttentionKind.SIGNATURE -> LanguageText.text("voice.signature")
                    AttentionKind.OBSERVER -> LanguageText.text("detail.attention.observer")
                }
                Meta(label, text)
            }
        }
    }
}
