package app.veltaza.domain

/**
 * Один замер батареи.
 */
data class BatterySample(
    val percent: Int,
    /** подключено ли питание. */
    val plugged: Boolean,
)
