/*
 * Bundles a tile list with two flags; by default the list is empty and both flags are false.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles

data class AircraftMapTiles(
    val tiles: List<PathTiles.Tile> = emptyList(),
    val zoomIn: Boolean = false,
    val uncovered: Boolean = false,
)
