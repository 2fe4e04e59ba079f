package app.veltaza.domain

/**
 * A position fix attached to a cell reading; every part is optional.
 */
data class CellFix(
    val lat: Double? = null,
    val lon: Double? = null,
    val accuracyM: Float? = null,
    val speedMps: Float? = null,
    val paused: Boolean = false,
)
