package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One position a Remote ID payload advertised for its aircraft, as an aircraft pass keeps it:
 * when it was heard, where the craft said it was, and the altitude, heading and speed it gave.
 * [emergency] marks a fix sent while the craft declared an emergency.
 */
@Serializable
data class PayloadFix(
    val at: Long,
    val lat: Double,
    val lon: Double,
    val alt: Double? = null,
    val heading: Double? = null,
    val speed: Double? = null,
    val emergency: Boolean = false,
)
