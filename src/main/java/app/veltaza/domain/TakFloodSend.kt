package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Whether scan passes send the [PairingFlood.Notice] tally line to TAK. [OFF] sends nothing.
 */
@Serializable(with = TakFloodSendSerializer::class)
enum class TakFloodSend {
    OFF,
    ON
    ;

    fun label(): String = when (this) {
        OFF -> "Off"
        ON -> "On"
    }
}
