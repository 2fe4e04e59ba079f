package app.veltaza.ui.screen

import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import kotlin.math.roundToInt

/**
 * The small radio fact under a row's reading: a Wi-Fi channel and centre frequency, or a
 * Bluetooth advertising interval; null when the radio gave neither.
 */
internal fun radioFactLine(device: Sighting): String? = when {
    device.kind == RadioKind.WIFI && device.frequencyMhz > 0 ->
        if (device.channel > 0) "ch ${device.channel} · ${device.frequencyMhz} MHz" else "${device.frequencyMhz} MHz"
    device.kind == RadioKind.BLE -> device.facts.advertisingIntervalMs?.let { "${it.roundToInt()} ms" }
    else -> null
}
