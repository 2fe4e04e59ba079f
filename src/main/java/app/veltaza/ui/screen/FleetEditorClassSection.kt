/*
 * Renders an editor section for a Fleet held in a caller-owned MutableState. It shows a dropdown
 * for the fleet's kind, three switches and two numeric fields. The switches and fields write back
 * by assigning fleet.value a copy with one field changed, which triggers recomposition for
 * anything reading that state. The dropdown's open flag is local remembered state, shared with
 * FleetEditorClassMenuItems so a menu item can close it.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaDropdownField
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

@Composable
internal fun ColumnScope.FleetEditorClassSection(fleet: MutableState<Fleet>) {
    // Remembered so the open/closed flag survives recomposition; it is reset to false when this
    // section leaves composition.
    val classMenu = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = classMenu.value,
        onExpandedChange = { classMenu.value = it },
    ) {
        // Shows the current kind's label via kind.folded().label(), recomputed on each
        // recomposition of fleet.
        VeltazaDropdownField(
            label = LanguageText.text("voice.class"),
            value = fleet.value.kind.folded().label(),
            expanded = classMenu.value,
        )
        ExposedDropdownMenu(
            expanded = classMenu.value,
            onDismissRequest = { classMenu.value = false },
        ) {
            // Both states are passed on, so an item can update fleet and set classMenu back to
            // false.
            FleetEditorClassMenuItems(
                fleet = fleet,
                classMenu = classMenu,
            )
        }
    }
    Text(
        text = LanguageText.text("ui.class.filters.uses.show"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Text(LanguageText.text("ui.match.any.rule"), modifier = Modifier.Companion.weight(1f))
        // copy keeps every other Fleet field and changes only matchAny; the new instance is what
        // makes readers of fleet recompose.
        VeltazaSwitch(
            checked = fleet.value.matchAny,
            onCheckedChange = { fleet.value = fleet.value.copy(matchAny = it) },
        )
    }
    Row(
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Text(LanguageText.text("ui.cluster.oui"), modifier = Modifier.Companion.weight(1f))
        VeltazaSwitch(
            checked = fleet.value.clusterByOui,
            onCheckedChange = { fleet.value = fleet.value.copy(clusterByOui = it) },
        )
    }
    Row(
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Text(LanguageText.text("ui.sequential.macs"), modifier = Modifier.Companion.weight(1f))
        VeltazaSwitch(
            checked = fleet.value.sequentialMac,
            onCheckedChange = { fleet.value = fleet.value.copy(sequentialMac = it) },
        )
    }
    // Unparseable input falls back to 0, so clearing the field writes 0 and the field immediately
    // shows "0" again; an input such as "-2" parses and is stored as is.
    VeltazaOutlinedField(
        value = fleet.value.minPeers.toString(),
        onValueChange = { fleet.value = fleet.value.copy(minPeers = it.toIntOrNull() ?: 0) },
        label = LanguageText.text("ui.min.peers.0.3"),
    )
    // Same pattern with a fallback of 60: typing "abc" or clearing the field stores 60 seconds.
    VeltazaOutlinedField(
        value = fleet.value.peerWindowSec.toString(),
        onValueChange = { fleet.value = fleet.value.copy(peerWindowSec = it.toIntOrNull() ?: 60) },
        label = LanguageText.text("ui.peer.window.seconds"),
    )
}
