/*
 * Shows the given places on a map as one lazy-list item. The phone position, basemap, mapKey,
 * overlays and onPin callback captured at construction are passed along with them.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.CellPlace
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay

private class CellPlaceMapItem(
    private val places: List<CellPlace>,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val onPin: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // CellPlaceMap takes the seven captured values positionally, in the order they are
        // declared above.
        CellPlaceMap(
                places,
                phoneLat,
                phoneLon,
                basemap,
                mapKey,
                overlays,
                onPin,
            )
    }
}
