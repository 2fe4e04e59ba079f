/*
 * Shows CellPlaceMap as the content of one lazy list item. The places, phone position, basemap,
 * key, overlays, pin callback and offline data are captured at construction and handed straight to
 * CellPlaceMap when invoke runs. The item scope is accepted but not used.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.CellPlace
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw

internal class CellPlaceIndexMap(
    private val places: List<CellPlace>,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val onPin: (Long) -> Unit,
    private val offline: OfflineMapDraw?,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // The parameter between onPin and offline keeps its default.
        CellPlaceMap(
            places,
            phoneLat,
            phoneLon,
            basemap,
            mapKey,
            overlays,
            onPin,
            offline = offline
        )
    }
}
