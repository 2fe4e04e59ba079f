/*
 * Hosts the scan controls route in a full-size constrained box so the inner controls can read the
 * available size and align against it.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** [ScanControlsRoute] — composable route body. */
internal class ScanControlsRoute(
  private val state: VeltazaUi,
  private val vm: VeltazaViewModel,
  private val nav: NavHostController,
) {
  @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // The box's own scope is passed on, giving the controls the maxHeight used to cap their body
    // and the alignment used to pin it to the top.
    BoxWithConstraints(
      modifier = Modifier.fillMaxSize(),
      content = { ScanControlsBox(state, vm, nav)(this) },
    )
  }
}
