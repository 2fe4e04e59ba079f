/*
 * Renders the detail route for the sighting currently selected in the UI state, passing its
 * settings and watchlist to the detail screen together with remembered navigation callbacks. Each
 * callback calls the view model first and then moves the navigation controller, so the view model
 * is updated before the destination composes. If nothing is selected, only a scaffold with the
 * back bar is shown.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.DeviceDetailScreen

/** [DeviceDetailRoute] — composable route body. */
internal class DeviceDetailRoute(
  private val state: VeltazaUi,
  private val nav: NavHostController,
  private val vm: VeltazaViewModel,
) {
  @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val sel = state.selected
    // Remembered per nav and view model, so the lambda identity stays stable across
    // recompositions.
    val onBack =
      remember(nav, vm) {
        {
          nav.popBackStack()
          // The cast picks the String? overload of select, which the bare null literal could not
          // choose among overloads; the selection is cleared after popping.
          vm.select(null as String?)
        }
      }
    if (sel == null) {
      // No selection: show an empty screen with a back button.
      Scaffold(topBar = { AircraftAppBar(onBack)() }, content = emptyScaffoldContent())
      // Early return keeps the rest of the body from reading the null selection.
      return@invoke
    }
    // Read once per composition, so the mark reflects the view model only when this route
    // recomposes.
    val isMarked = vm.isWatched(sel.key)
    // Keyed on sel as well, so a newly selected sighting gets a fresh lambda instead of one
    // capturing the previous sighting.
    val onCreateTarget =
      remember(vm, sel, nav) {
        {
          vm.beginCreateFrom(sel)
          nav.navigate("fleets")
        }
      }
    val onStartHunt =
      remember(vm, sel, nav) {
        {
          vm.startHunt(sel, true)
          nav.navigate("hunt")
        }
      }
    val demoMode = state.settings.demoMode
    val spokenNames = state.settings.spokenNames
    val alertVoiceWhat = state.settings.alertVoiceWhat
    val watchlist = state.watchlist
    // Takes the aircraft id as an argument, so it is not keyed on the selection.
    val onTrackAircraft =
      remember(vm, nav) {
        { id: String ->
          vm.showAircraft(id)
          nav.navigate("aircraft") {
            // Reuse the aircraft screen if it's already on top.
            launchSingleTop = true
          }
        }
      }
    DeviceDetailScreen(
      sighting = sel,
      vm = vm,
      isMarked = isMarked,
      onBack = onBack,
      onCreateTarget = onCreateTarget,
      onStartHunt = onStartHunt,
      demoMode = demoMode,
      spokenNames = spokenNames,
      alertVoiceWhat = alertVoiceWhat,
      watchlist = watchlist,
      onTrackAircraft = onTrackAircraft,
    )
  }
}
