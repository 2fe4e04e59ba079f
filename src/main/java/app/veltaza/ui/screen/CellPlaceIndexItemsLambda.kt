/*
 * Packages the arguments of cellPlaceIndexItems into an object that can serve as a LazyListScope
 * builder. All sixteen values are captured at construction and passed on unchanged each time a
 * scope is handed in. New data therefore needs a new instance.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import java.text.SimpleDateFormat

private class CellPlaceIndexItemsLambda(
    private val showMap: Boolean,
    private val items: List<CellPlace>,
    private val roll: CellPlaceRoll,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val onPin: (String) -> Unit,
    private val seen: SimpleDateFormat,
    private val learnDays: Int,
    private val now: Long,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val onOpen: (String) -> Unit,
    private val onForget: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(it: LazyListScope) {
        // The arguments are positional, so their order must follow the parameter list of
        // cellPlaceIndexItems. The scope goes last, after onForget.
        cellPlaceIndexItems(
            showMap,
            items,
            roll,
            phoneLat,
            phoneLon,
            basemap,
            mapKey,
            overlays,
            onPin,
            seen,
            learnDays,
            now,
            onlineNames,
            privacy,
            onOpen,
            onForget,
            it,
        )
    }
}
