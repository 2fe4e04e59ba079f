/*
 * Renders the detail destination for the sighting selected in the shared UI state, or a bare
 * screen with only a back bar when nothing is selected. Each callback given to DeviceDetailScreen
 * runs a view-model call first and a navigation step second, so the state is set before the next
 * route composes and reads it. The callbacks are remembered so they keep their identity across
 * recompositions.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.R
import app.veltaza.ui.screen.DeviceDetailScreen

@Stable
internal class VeltazaShellDetailRoute(
    private val state: VeltazaUi,
    private val nav: NavHostController,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val sighting = state.selected
        // Back pops the route and also clears the selection.
        val back = remember(nav, vm) {
            {
                nav.popBackStack()
                vm.select(null)
            }
        }

        if (sighting == null) {
            // No sighting selected: keep the back button reachable.
            Scaffold(
                topBar = { VeltazaShellTopBar(back)() },
            ) { padding ->
                Box(Modifier.padding(padding).fillMaxSize()) {
                    Text(s(R.string.detail_no_selection), Modifier.padding(16.dp))
                }
            }
            // After this early return, the watch lookup and the detail callbacks below run only
            // when a sighting exists, so sighting is non-null past here.
            return
        }

        val watched = vm.isWatched(sighting.key)
        // The sighting is one of the keys, so the lambda is rebuilt when the selection changes;
        // without it, the lambda would keep acting on the previous sighting.
        val createFrom = remember(vm, sighting, nav) {
            {
                vm.beginCreateFrom(sighting)
                nav.navigate("fleets")
            }
        }
        DeviceDetailScreen(
            sighting = sighting,
            vm = vm,
            isWatched = watched,
            onBack = back,
            onWatchLookalikes = createFrom,
            onHunt = remember(vm, sighting, nav) {
                {
                    vm.startHunt(sighting, confirmedDetection = true)
                    nav.navigate("hunt")
                }
            },
            demoMode = state.settings.demoMode,
            spokenNames = state.settings.spokenNames,
            alertWhat = state.settings.alertVoiceWhat,
            targets = state.watchlist,
            onSelectAircraft = remember(vm, nav) {
                { id: String -> selectAircraft(vm, nav, id) }
            },
        )
    }

    private fun selectAircraft(
        vm: VeltazaViewModel,
        nav: NavHostController,
        id: String,
    ) {
        vm.showAircraft(id)
        // The aircraft id is set before navigating, and launchSingleTop stops a second aircraft
        // entry from being pushed when that route is already on top.
        nav.navigate("aircraft") { launchSingleTop = true }
    }
}
