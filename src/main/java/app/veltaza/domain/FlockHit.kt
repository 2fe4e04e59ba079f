package app.veltaza.domain

/**
 * A sensor to voice: its key, whether it faces the user, and how to describe it.
 */
data class FlockHit(
    val key: Long,
    val looking: Boolean,
    val flock: Boolean = false,
    val brand: String = "",
    val kind: SensorKind = SensorKind.PLATE,
)
