/*
 * Shows the live screen's one top-bar action, an icon button that flips the scan-controls expanded
 * setting through the view model. It also writes its on-screen bounds into the shared tour targets
 * state. Any other route emits nothing.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

import app.veltaza.domain.LanguageText

@Composable
internal fun RowScope.ShellTopBarActions(
    route: String,
    vm: VeltazaViewModel,
    state: VeltazaUi,
    tourTargets: MutableState<TourTargets>,
) {
    if (route == "live") {
        // The state key rebuilds this lambda whenever the UI state changes, so the negation reads
        // the current flag; a stale capture would write the same value on every tap.
        val toggleScanControls = remember(vm, state) {
            { vm.setScanControlsExpanded(!state.settings.scanControlsExpanded) }
        }
        // The callback runs again after each placement change, so the stored rectangle follows the
        // button; copy receives it as its first parameter.
        IconButton(
            onClick = toggleScanControls,
            // Records the button bounds so the tour can highlight it
            modifier = Modifier.onGloballyPositioned { coords ->
                tourTargets.value = tourTargets.value.copy(coords.boundsInRoot())
            },
        ) {
            // A collapsed panel shows Tune and an expanded one shows ExpandLess, and the
            // description names what the next tap will do.
            Icon(
                imageVector = if (state.settings.scanControlsExpanded) Icons.Outlined.ExpandLess else Icons.Outlined.Tune,
                contentDescription = if (state.settings.scanControlsExpanded) LanguageText.text("ui.hide.scan.options") else LanguageText.text("ui.show.scan.options"),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
