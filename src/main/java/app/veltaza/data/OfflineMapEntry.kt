package app.veltaza.data

import app.veltaza.domain.OfflineMapBounds
import app.veltaza.domain.OfflineMapDraw
import kotlinx.serialization.Serializable

/**
 * One entry in the offline-maps index.
 */
@Serializable
data class OfflineMapEntry(
    val id: String = "",
    val label: String = "",
    val credit: String = "",
    val minZoom: Int = 0,
    val maxZoom: Int = 0,
    /** Coverage bounds. */
    val west: Double? = null,
    val south: Double? = null,
    val east: Double? = null,
    val north: Double? = null,
    val bytes: Long = 0,
    val rowsFlipped: Boolean = false,
) {
    /** The equivalent draw; the label stands in for a blank credit. */
    fun toDraw(): OfflineMapDraw =
        OfflineMapDraw(
            id = id,
            minZoom = minZoom,
            maxZoom = maxZoom,
            west = west,
            south = south,
            east = east,
            north = north,
            rowsFlipped = rowsFlipped,
            credit = credit.ifBlank { label },
        )

    /** The coverage bounds as a pure value. */
    fun bounds(): OfflineMapBounds? = toDraw().bounds()
}
