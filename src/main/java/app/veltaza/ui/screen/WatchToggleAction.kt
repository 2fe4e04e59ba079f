/*
 * Adds a row action that asks the view model to toggle a device's watch state. The bookmark shown
 * follows the caller's watched flag, not the toggle itself.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaViewModel

@Composable
internal fun RowScope.WatchToggleAction(
  vm: VeltazaViewModel,
  device: Sighting,
  watched: Boolean,
) {
  IconButton(onClick = { vm.toggleWatchDevice(device) }) {
    BookmarkIcon(watched)
  }
}
