/*
 * Builds the keep and hide filter settings as rows of a label and a switch, each row followed by a
 * small help note, added straight to the caller's column. Only the first row, signature matches
 * only, has a locked state: when the filter implies it, its label dims, its switch shows on and is
 * disabled, and an extra note explains why. Every other switch maps to a single FilterState
 * boolean. Checked states come from the filter passed in, while writes go through vm.updateFilter
 * on whatever state it supplies, so the screen reflects a change once the caller passes a new
 * filter.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * Shows one switch per FilterState flag, each followed by a small help line. Every toggle goes
 * through vm.updateFilter and copies the state it is handed, so changing one switch never resets
 * another flag.
 */
@Composable
internal fun ColumnScope.KeepHideSectionContent(
    filter: FilterState,
    vm: VeltazaViewModel,
) {
    // When implied by the current filter, the switch is shown as on and cannot be toggled.
    val namedOnlyImplied = filter.namedOnlyImplied()
    // weight(1f) gives the label the width left after the switch, which keeps every switch at the
    // row's end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            LanguageText.text("ui.keep.signature.matches.only"),
            modifier = Modifier.weight(1f),
            color = if (namedOnlyImplied) {
                // The dimmer colour marks the label as locked while the filter implies it.
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
        // With namedOnly false but implied true, checked is still true and enabled false, so the
        // switch shows on although the flag itself is off. The guard in the callback repeats the
        // enabled check, so a call while implied changes nothing.
        VeltazaSwitch(
            checked = filter.namedOnly || namedOnlyImplied,
            onCheckedChange = {
                if (!namedOnlyImplied) {
                    // Copies `current` rather than the captured `filter`, which may be older than
                    // the state updateFilter applies the change to.
                    vm.updateFilter { current -> current.copy(namedOnly = it) }
                }
            },
            enabled = !namedOnlyImplied,
        )
    }
    // This help note is shown whether or not the switch is locked.
    Text(
        text = LanguageText.text("ui.live.shows.radios.match"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Explains why the switch above is locked; shown only while it is.
    if (namedOnlyImplied) {
        Text(
            text = LanguageText.text("ui.show.only.already.hiding"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // The rows below have no implied states; each switch reads and writes only its own flag.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Keeps only watched radios; reads and writes watchedOnly.
        Text(LanguageText.text("ui.keep.watched.only"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.watchedOnly,
            onCheckedChange = { vm.updateFilter { current -> current.copy(watchedOnly = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.live.shows.bookmarked.signatures"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // This row writes customNamesOnly, a different flag from the namedOnly switch at the top, and
    // nothing here ties the two together.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.keep.named.only"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.customNamesOnly,
            onCheckedChange = { vm.updateFilter { current -> current.copy(customNamesOnly = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.live.shows.radios.named"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Writes hideMine only; the note below explains where radios marked mine still appear.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.hide.mine"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.hideMine,
            onCheckedChange = { vm.updateFilter { current -> current.copy(hideMine = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.radios.marked.mine.stay"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Writes hideFastPairAccountKey only.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.hide.fast.pair.account"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.hideFastPairAccountKey,
            onCheckedChange = { vm.updateFilter { current -> current.copy(hideFastPairAccountKey = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.hides.already.paired.fast"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Writes hideRandomizedBle only.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.hide.randomized.ble"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.hideRandomizedBle,
            onCheckedChange = { vm.updateFilter { current -> current.copy(hideRandomizedBle = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.hide.randomized.ble.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The near-owner and away-owner switches are separate flags, and nothing in this code stops
    // both from being on at once.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.hide.near.owner"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.hideNearOwner,
            onCheckedChange = { vm.updateFilter { current -> current.copy(hideNearOwner = it) } },
        )
    }
    Text(
        text = LanguageText.text("ui.hide.near.owner.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.hide.away.owner"), modifier = Modifier.weight(1f))
        VeltazaSwitch(
            checked = filter.hideAwayOwner,
            onCheckedChange = { vm.updateFilter { current -> current.copy(hideAwayOwner = it) } },
        )
    }
    // The last help note closes the section; nothing after it is drawn.
    Text(
        text = LanguageText.text("ui.hide.away.owner.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
