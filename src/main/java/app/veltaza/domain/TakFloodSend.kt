package app.veltaza.domain

import kotlinx.serialization.KSerializer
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

    companion object {
        /**
         * Returns the custom serializer the annotation names, for callers of
         * TakFloodSend.serializer().
         */
        fun serializer(): KSerializer<TakFloodSend> = TakFloodSendSerializer
    }
}
