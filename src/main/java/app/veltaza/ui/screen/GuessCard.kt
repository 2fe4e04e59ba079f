/*
 * Draws a guess as a full-width card, its headline in title style with the reason text below it in
 * small type.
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
import app.veltaza.domain.DeviceExplain

/** The best guess of what the radio is, and the clues it rests on. */
@Composable
internal fun GuessCard(guess: DeviceExplain.Guess) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(guess.headline, style = MaterialTheme.typography.titleMedium)
            // A blank reason is skipped, so the card holds only the headline and no empty line
            // takes space.
            if (guess.because.isNotBlank()) Text(guess.because, style = MaterialTheme.typography.bodySmall)
        }
    }
}
