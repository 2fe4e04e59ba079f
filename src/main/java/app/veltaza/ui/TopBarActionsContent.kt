/*
 * Adds the scan-controls toggle to the top-bar action row, but only on the live route. Each tap
 * flips the expanded flag in settings through the view model. Each layout placement writes the
 * button's root bounds into the shared tour-targets state.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/** The shell top-bar actions: on the Live page, a single icon that toggles the scan-controls panel and records its bounds as a tour target. */
private class TopBarActionsContent(
    private val route: String,
    private val vm: VeltazaViewModel,
    private val state: VeltazaUi,
    private val tourTargetsDelegate: MutableState<TourTargets>
) {
    @Composable
    operator fun invoke(row: RowScope) {
        if (route == "live") {
            // Keyed on vm and state, so a new state rebuilds the lambda and the flip reads the
            // current flag instead of a stale one.
            val scanToggle: () -> Unit = remember(vm, state) {
                { vm.setScanControlsExpanded(!state.settings.scanControlsExpanded) }
            }
            val scanToggleMod2 = Modifier.onGloballyPositioned(remember {
                { coordinates: LayoutCoordinates ->
                    tourTargetsDelegate.value = tourTargetsDelegate.value.copy(coordinates.boundsInRoot())
                }
            })
            IconButton(
                onClick = scanToggle,
                modifier = scanToggleMod2,
                content = { ScanControlsIconContent(state)() }
            )
        }
    }
}
