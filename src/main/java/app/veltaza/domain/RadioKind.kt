package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * The radio a sighting was heard on: a Bluetooth LE advertiser or a Wi-Fi access point.
 */
@Serializable(with = RadioKindSerializer::class)
enum class RadioKind {
    BLE,
    WIFI,
}
