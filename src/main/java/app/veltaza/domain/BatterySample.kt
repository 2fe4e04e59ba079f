package app.veltaza.domain

/**
 * Один замер батареи.
 */
internal data class BatterySample(
    val percent: Int,
    /** подключено ли питание. */
    val plugged: Boolean,
)
