/*
 * Lays out a wrapping row of small tinted labels for one sighting. FleetNameChips decides from its
 * flags and the sighting's data which chips appear and in what order, and the private Chip draws
 * each one from a text and a colour. Signature chips take their name and palette colour from the
 * view model and pass the colour through nightIf with the local night-mode flag; every other chip
 * uses the theme's error or secondary colour.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.Palette
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf

/**
 * A row's chips: extra attention, the matched signatures in their colours (when [fleetMember]),
 * alerted, observer notes, the mine and mute marks, the decoded live data and the advertised
 * aircraft. An emphasised decode chip is drawn bold.
 */
@Composable
fun FleetNameChips(
    device: Sighting,
    vm: VeltazaViewModel,
    hasAttention: Boolean,
    fleetMember: Boolean,
    alerted: Boolean,
    hasObserverNote: Boolean,
    mine: Boolean,
    mute: Boolean,
) {
    // The neutral colour shared by the note, mine, mute, decode and aircraft chips.
    val plain = MaterialTheme.colorScheme.secondary
    val night = LocalNightMode.current
    // FlowRow moves chips onto a new line when the row runs out of width, with 4 dp between chips
    // and 3 dp between lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        if (hasAttention) Chip(LanguageText.text("chrome.extra.attention"), MaterialTheme.colorScheme.error)
        // One chip per id in fleetIds, in list order, so an empty list adds nothing even when
        // fleetMember is true.
        if (fleetMember) device.fleetIds.forEach { Chip(vm.fleetName(it), nightIf(Color(Palette.color(vm.fleetColor(it))), night)) }
        if (alerted) Chip(LanguageText.text("ui.alert.label"), MaterialTheme.colorScheme.error)
        if (hasObserverNote) Chip(LanguageText.text("ui.observer.notes"), plain)
        if (mine) Chip(LanguageText.text("ui.marked.mine"), plain)
        if (mute) Chip(LanguageText.text("ui.mute.label"), plain)
        // One chip per decoded entry, in list order; only entries with emphasis set are bold.
        device.liveDecode.forEach { Chip(it.text, plain, bold = it.emphasis) }
        // A null, empty or whitespace-only aircraft string adds no chip.
        device.payloadAircraft?.takeIf { it.isNotBlank() }?.let { Chip(it, plain) }
    }
}

@Composable
private fun Chip(text: String, color: Color, bold: Boolean = false) {
    // The fill is the text colour at 14% alpha, so each chip's background is a faint wash of its
    // own text colour.
    Text(
        text = text,
        color = color,
        fontSize = 11.sp,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
    )
}
