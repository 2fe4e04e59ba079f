/*
 * Wraps one call of cellPlaceItems as a LazyListScope -> Unit function, the shape a lazy list
 * takes for its content. The map, list, position and callback values are fixed when the object is
 * built, and the scope handed to invoke goes in as the final argument.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListScope

import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw

import java.text.SimpleDateFormat

internal class CellPlaceItemsLambda(
    private val showMap: Boolean,
    private val list: List<CellPlace>,
    private val roll: CellPlaceRoll,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val onPin: (Long) -> Unit,
    private val offline: OfflineMapDraw,
    private val seen: SimpleDateFormat,
    private val learnDays: Int,
    private val now: Long,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val onOpen: (CellPlace) -> Unit,
    private val onForget: (CellPlace) -> Unit,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(scope: LazyListScope) {
        // Positional arguments follow cellPlaceItems's own order, which differs from
        // CellWatchBody's, with showMap first and roll third. The same seen formatter object goes
        // to every invocation.
        cellPlaceItems(
            showMap,
            list,
            roll,
            phoneLat,
            phoneLon,
            basemap,
            mapKey,
            overlays,
            onPin,
            offline,
            seen,
            learnDays,
            now,
            onlineNames,
            privacy,
            onOpen,
            onForget,
            scope
        )
    }
}
