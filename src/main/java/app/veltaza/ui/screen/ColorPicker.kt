/*
 * Draws the signature palette as a row of round swatches and reports the tapped index through
 * onSelect. It keeps no state of its own, so the ring follows whatever index the caller passes
 * back.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.Palette

/** The signature palette as a row of swatches; the one at [selectedIndex] is ringed, a tap picks one. */
@Composable
internal fun ColorPicker(selectedIndex: Int, onSelect: (Int) -> Unit) {
    // mod wraps any index into the palette, so an index past the end or below zero still rings a
    // swatch. With eight colours, 9 rings index 1 and -1 rings index 7.
    val selected = selectedIndex.mod(Palette.fleet.size)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Palette.fleet.forEachIndexed { i, argb ->
            val ring = if (i == selected) MaterialTheme.colorScheme.onSurface else Color.Transparent
            // Unselected swatches get a transparent border, so every swatch keeps the same
            // footprint, and only the selected one carries a description for screen readers.
            Box(
                Modifier.size(28.dp)
                    .border(2.dp, ring, CircleShape)
                    .background(Color(argb), CircleShape)
                    .clickable { onSelect(i) }
                    .then(if (i == selected) Modifier.semantics { contentDescription = LanguageText.text("ui.selected.color") } else Modifier),
            )
        }
    }
}
