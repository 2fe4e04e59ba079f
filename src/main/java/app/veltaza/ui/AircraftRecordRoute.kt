/*
 * Shows the aircraft record screen from the shared state. Back pops this route. Picking a device
 * selects it before navigating to "detail", following the same path as the live pane.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.AircraftRecordScreen

// 航空器档案页;点选设备后打开详情
internal class AircraftRecordRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AircraftRecordScreen(
            state = state,
            vm = vm,
            onBack = { nav.popBackStack() },
            onOpenLive = { sighting ->
                vm.select(sighting)
                nav.navigate("detail")
            },
        )
    }
}
