package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Одна отметка о состоянии батареи. */
@Serializable
data class BatteryMark(
    /** Момент отметки. */
    val at: Long,
    /** Вид отметки строкой. */
    val kind: String,
    val percent: Int = -1,
    val plugged: Boolean = false,
    /** Интенсивность скана на момент отметки. */
    val intensity: String = "",
)
