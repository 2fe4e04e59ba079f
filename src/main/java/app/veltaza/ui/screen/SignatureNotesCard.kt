/*
 * Shows a card titled with the notes label and one Meta line per name-and-note pair, in the list's
 * order.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText

/** The notes of the signatures the radio matched, each under its signature's name. */
@Composable
internal fun SignatureNotesCard(notes: List<Pair<String, String>>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(LanguageText.text("ui.notes.label"), style = MaterialTheme.typography.titleSmall)
            // An empty list still draws the card, with only its title. Duplicate names each get
            // their own line.
            for ((name, note) in notes) Meta(name, note)
        }
    }
}
