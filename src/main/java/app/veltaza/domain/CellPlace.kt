package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A place: a set of cells seen around a location. [baselined] marks a place whose cells are
 * already treated as known.
 */
@Serializable
data class CellPlace(
    val id: String,
    val lat: Double,
    val lon: Double,
    val cells: List<CellRecord> = emptyList(),
    val openedAt: Long = 0L,
    val lastVisitAt: Long = 0L,
    val baselined: Boolean = false,
    val visiting: Boolean = false,
    /** The label given to this place, or "" when it has none. */
    val name: String = "",
    val camped: List<String> = emptyList(),
)
