package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.MacUtil
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaViewModel

@Composable
internal fun DeviceDetailTitle(
  vm: VeltazaViewModel,
  device: Sighting,
  demoMode: Boolean,
) {
  val watchLabel = vm.watchLabelFor(device.key)
  // Both the watch label and the fallback title pass through redactMacIn, so neither is shown
  // without the demoMode check.
  Text(
    // A blank or missing watch label falls back to the title built from the device's fleet names.
    text = MacUtil.redactMacIn(
      watchLabel.takeUnless { it.isNullOrBlank() }
        ?: device.listTitle(device.fleetIds.map { vm.fleetName(it) }),
      device.mac,
      demoMode,
    ),
    maxLines = 1,
  )
}
