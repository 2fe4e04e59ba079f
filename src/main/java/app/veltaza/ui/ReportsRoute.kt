/*
 * Shows the reports screen and routes its actions to two exports, the candidate search, radio
 * detail views and an aircraft view. The export delegate's active flag is read during composition,
 * so a change in that state recomposes this route.
 */
package app.veltaza.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.ReportsScreen

internal class ReportsRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val saveLauncher: ManagedActivityResultLauncher<String, *>,
    private val sitSaveLauncher: ManagedActivityResultLauncher<String, *>,
    private val nav: NavHostController,
    private val exportDelegate: State<ExportState>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Each save callback launches its own launcher with its own suggested file name. Path and
        // place keys open the detail route only when the matching view model call returns true. An
        // aircraft hex is shown first and then navigated with launchSingleTop, so repeated taps
        // keep a single aircraft entry on top.
        ReportsScreen(state, vm, exportDelegate.value.active, remember(saveLauncher, vm) { { saveLauncher.launch(vm.suggestedExportName()); Unit } }, remember(sitSaveLauncher, vm) { { sitSaveLauncher.launch(vm.suggestedSitExportName()); Unit } }, remember(vm, nav) { { vm.startSignatureCandidates(); nav.navigate("candidates"); Unit } }, remember(vm, nav) { { key: String -> if (vm.openPathRadio(key)) nav.navigate("detail"); Unit } }, remember(vm, nav) { { key: String -> if (vm.openPlaceRadio(key)) nav.navigate("detail"); Unit } }, remember(vm, nav) { { hex: String -> vm.showAircraft(hex); nav.navigate("aircraft") { launchSingleTop = true }; Unit } })
    }
}
