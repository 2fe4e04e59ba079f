/*
 * Draws one row of the signature list from a Fleet: a colour dot, the name, and a summary of its
 * folded class plus short labels for its enabled rules. A tap on the row calls vm.editFleet. The
 * trailing button calls vm.toggleWatchFleet, and its icon shows whether any watchlist entry has
 * this fleet's id.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Fleet
import app.veltaza.domain.Palette
import app.veltaza.domain.ruleShortLabel
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * One signature in the signature list: its colour, name, class and rules. A tap opens it in the
 * editor; the bookmark puts it on the watchlist, so it alerts, or takes it off.
 */
@Composable
internal fun SignatureRow(fleet: Fleet, state: VeltazaUi, vm: VeltazaViewModel) {
    Row(
        Modifier.fillMaxWidth().clickable { vm.editFleet(fleet) }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 10 dp Spacer with a circular background serves as the colour dot, filled with the
        // palette colour at the fleet's colorIndex.
        Spacer(Modifier.size(10.dp).background(Color(Palette.color(fleet.colorIndex)), CircleShape))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(fleet.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Disabled rules are dropped from the summary. For example, a fleet with two enabled
            // rules and one disabled rule shows the class label and two rule labels, joined by " ·
            // ". A fleet with no enabled rules shows only the class.
            Text(
                (listOf(fleet.kind.folded().label()) + fleet.rules.filter { it.enabled }.map(::ruleShortLabel)).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The icon button takes its own taps inside the clickable row, so toggling the watchlist
        // does not also open the editor.
        IconButton(onClick = { vm.toggleWatchFleet(fleet) }) {
            // The whole watchlist is scanned for a matching fleetId each time this row recomposes.
            BookmarkIcon(state.watchlist.any { it.fleetId == fleet.id })
        }
    }
}
