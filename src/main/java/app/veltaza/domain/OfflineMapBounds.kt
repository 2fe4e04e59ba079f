/*
 * Holds a west/south/east/north box and tests strict overlap with another extent.
 */
package app.veltaza.domain

/**
 * Constructor order is west, south, east, north, but covers takes latitudes first.
 */
data class OfflineMapBounds(
    val west: Double,
    val south: Double,
    val east: Double,
    val north: Double,
) {
    /** Edge-adjacent boxes do not count as overlapping. */
    fun covers(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): Boolean =
        maxLat > south && minLat < north && maxLon > west && minLon < east
}
