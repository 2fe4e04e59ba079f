/*
 * Draws the scanner home route: the live sightings pane fills the screen, and two animated
 * overlays (scan controls and the view picker) sit on top of it while the scanControlsExpanded
 * setting is on. Tapping a sighting stores it with vm.select and then navigates to "detail", so
 * the detail screen can find the chosen sighting. The view picker is fed every display setting
 * from the shared VeltazaUi state, and each change goes straight to a view-model method. No
 * value is held locally, so the panel redraws from state after each change.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.LivePane

// Scanner 主页内容:实时列表 + 叠加扫描控制 / 列表视图面板
internal class ShellRouteContent(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Read once from the box constraints and used both for heightIn and for
            // maxSheetHeight, so the picker sheet is never taller than the space this box was
            // given.
            val maxHeight = maxHeight

            // Placed first so that the later overlays draw on top of it in the box's stacking
            // order.
            LivePane(state, vm) { sighting ->
                vm.select(sighting)
                nav.navigate("detail")
            }
            // A full-screen fade layer for the scan controls; both overlays depend on the same
            // flag, so they appear and disappear together.
            AnimatedVisibility(
                visible = state.settings.scanControlsExpanded,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ScanControlsScrim(vm)
            }
            // Pinned to the top and full width, this overlay slides open vertically while it
            // fades, and its height is capped at the box height.
            AnimatedVisibility(
                visible = state.settings.scanControlsExpanded,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .heightIn(max = maxHeight),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // Each setting value is paired with the view-model callback that changes it, so
                // the picker shows whatever the state currently holds.
                ViewPicker(
                    maxSheetHeight = maxHeight,
                    viewMode = state.settings.viewMode,
                    strengthSort = state.settings.strengthSort,
                    listSort = state.settings.listSort,
                    averageWindowSec = state.settings.averageWindowSec,
                    decaySec = state.settings.decaySec,
                    showLivePath = state.settings.showLivePath,
                    showRssiBar = state.settings.showRssiBar,
                    showFleetName = state.settings.showFleetName,
                    showFrequency = state.settings.showFrequency,
                    showSeenTimes = state.settings.showSeenTimes,
                    listTitleLine = state.settings.listTitleLine,
                    listSubtitleLine = state.settings.listSubtitleLine,
                    onViewModeChange = vm::setViewMode,
                    onSortChange = vm::setSort,
                    onAverageWindowChange = vm::setAverageWindow,
                    onDecayChange = vm::setDecaySec,
                    onShowLivePathChange = vm::toggleShowLivePath,
                    onShowRssiBarChange = vm::toggleShowRssiBar,
                    onShowFleetNameChange = vm::toggleShowFleetName,
                    onShowFrequencyChange = vm::toggleShowFrequency,
                    onShowSeenTimesChange = vm::toggleShowSeenTimes,
                    onListTitleLineChange = vm::setListTitleLine,
                    onListSubtitleLineChange = vm::setListSubtitleLine,
                )
            }
        }
    }
}
