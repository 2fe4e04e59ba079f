package app.veltaza.domain

/**
 * How sure a GNSS suspicion is, lowest first: the declaration order is the rank, so a stored
 * confidence is its ordinal and [GnssAlertFloor.toConfidence] maps a floor onto it by name.
 */
enum class GnssConfidence {
    LOW,
    MEDIUM,
    HIGH;

    fun label(): String = when (this) {
        LOW -> "Low"
        MEDIUM -> "Medium"
        HIGH -> "High"
    }

    /** Whether this confidence reaches [floor], the lowest one that alerts. */
    fun meets(floor: GnssConfidence): Boolean = ordinal >= floor.ordinal
}
