/*
 * Builds a top app bar that shows the shared app bar title and a back button wired to the supplied
 * callback.
 */
package app.veltaza.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/** [AircraftAppBar] — top app bar with a back button. */
internal class AircraftAppBar(
  private val onBack: () -> Unit,
) {
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable operator fun invoke() {
    // The back button is constructed with the same callback and then invoked at once to emit its
    // content.
    TopAppBar(title = appBarTitle(), navigationIcon = { BackIconButton(onBack)() })
  }
}
