/*
 * Stacks the live pane, a fading scrim and the scan control body inside a constrained box, all
 * driven by one settings flag. Tapping a sighting in the live pane selects it in the view model
 * and then navigates to the detail route. Because both animated layers read the same flag, the
 * scrim and the body appear and disappear together. Later children draw over earlier ones, so the
 * body sits above the scrim, which covers the live pane.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.veltaza.domain.Sighting
import app.veltaza.ui.screen.LivePane

internal class ScanControlsBox(
  private val state: VeltazaUi,
  private val vm: VeltazaViewModel,
  private val nav: NavHostController,
) {
  @Composable operator fun invoke(scope: BoxWithConstraintsScope) {
    // Remembered per view model and nav so the live pane receives a stable click handler.
    val openDevice = remember(vm, nav) {
      {
        s: Sighting ->
        vm.select(s)
        nav.navigate("detail")
      }
    }
    LivePane(
      state,
      vm,
      openDevice,
    )
    AnimatedVisibility(
      visible = state.settings.scanControlsExpanded,
      enter = fadeIn(),
      exit = fadeOut(),
      modifier = Modifier.fillMaxSize(),
    ) {
      // Full-size scrim behind the expanded scan controls.
      ScanControlsScrim(vm)
    }
    // Fades and also expands or shrinks vertically, unlike the scrim, which only fades.
    AnimatedVisibility(
      visible = state.settings.scanControlsExpanded,
      enter = fadeIn() + expandVertically(),
      exit = fadeOut() + shrinkVertically(),
      modifier = with(scope) { Modifier.align(Alignment.TopCenter) }
        .fillMaxWidth()
        // Cap the body at the height of the surrounding box.
        .heightIn(max = scope.maxHeight),
    ) {
      // Receives the full state and view model, so it can toggle the same flag that hides both
      // layers.
      ScanControlsBody(state, vm)
    }
  }
}
