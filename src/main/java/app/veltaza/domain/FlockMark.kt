package app.veltaza.domain

/**
 * One grouped map marker and the facings its cameras cover.
 *
 * @param facings compass headings (degrees) of the cameras in the mark.
 * @param flock   whether this mark groups cameras as a flock.
 * @param kind    what kind of sensor built the mark; PLATE by default.
 */
data class FlockMark(
    val lat: Double,
    val lon: Double,
    val count: Int,
    val facings: List<Int>,
    val flock: Boolean = false,
    val kind: SensorKind = SensorKind.PLATE,
)
