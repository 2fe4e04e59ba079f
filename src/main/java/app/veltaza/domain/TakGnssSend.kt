package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Which GNSS hits are also pushed to the connected TAK server.
 */
@Serializable
enum class TakGnssSend {
    OFF,

    /** Hits are pushed while an alert is firing. */
    ALERT,

    /** Red-line hits are pushed. */
    RED_LINE,

    /** Every hit is pushed. */
    ANY;

    /**
     * The when has no else branch, so a new constant fails to compile until it gets a label here.
     */
    fun label(): String =
        when (this) {
            OFF -> "Off"
            ALERT -> "While alerting"
            RED_LINE -> "Red line"
            ANY -> "Any hit"
        }
}
