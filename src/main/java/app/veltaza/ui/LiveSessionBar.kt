/*
 * A stateless bar: it shows the two filter flags it is given and reports taps through the
 * callbacks. Toggling the filters and ending the session are left to the caller. All text comes
 * from LanguageText keys, so it follows the language in force.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * The follow session's bar above the tabs on the live screen: the two follow filters as chips,
 * and a close button that ends the session.
 */
@Composable
fun LiveSessionBar(
    arrivalsOnly: Boolean,
    movingWithYou: Boolean,
    onArrivalsOnly: () -> Unit,
    onMovingWithYou: () -> Unit,
    onDone: () -> Unit,
) {
    Surface(color = MaterialTheme.colorScheme.surfaceContainerHigh, modifier = Modifier.fillMaxWidth()) {
        // Padding only at the start, so the close button sits right at the end edge.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(start = 12.dp),
        ) {
            Text(LanguageText.text("ui.session.label"), style = MaterialTheme.typography.labelMedium)
            // A chip's selected look mirrors the flag passed in. Its onClick only calls back, so
            // the chip stays unchanged until the caller recomposes with the new value.
            VeltazaFilterChip(selected = arrivalsOnly, onClick = onArrivalsOnly, label = { Text(LanguageText.text("ui.arrivals.only")) })
            VeltazaFilterChip(selected = movingWithYou, onClick = onMovingWithYou, label = { Text(LanguageText.text("ui.moving.label")) })
            // The close icon reuses the session label as its content description.
            IconButton(onClick = onDone) { Icon(Icons.Outlined.Close, contentDescription = LanguageText.text("ui.session.label")) }
        }
    }
}
