package app.veltaza.alert

import app.veltaza.domain.Sighting
import app.veltaza.domain.WatchTarget

/**
 * Whether a watch target raises a notification for this device hit. [mineKeys] are my own
 * devices and [muteKeys] are devices muted here; both exclude the device from every target.
 * Key targets raise only while their alert is on, fleet targets match any device of that fleet,
 * and any other target never raises.
 */
fun shouldRaiseWatch(
    target: WatchTarget,
    device: Sighting,
    mineKeys: Set<String>,
    muteKeys: Set<String> = emptySet(),
): Boolean = when {
    device.key in mineKeys -> false
    device.key in muteKeys -> false
    // The alert switch applies only to key targets, since fleet targets raise regardless of it. A
    // target with a key ignores its fleet.
    target.deviceKey != null && !target.alert -> false
    target.deviceKey != null -> device.key == target.deviceKey
    target.fleetId != null -> target.fleetId in device.fleetIds
    else -> false
}
