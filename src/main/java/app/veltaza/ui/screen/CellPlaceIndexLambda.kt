/*
 * Holds the seventeen arguments of CellPlaceIndex and replays them as a composable with no
 * parameters, so the index can be passed wherever a @Composable () -> Unit is expected. Every
 * value is fixed at construction, so showing new data means building a new instance.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay

/** Recomposes the place index with the arguments it was last called with. */
private class CellPlaceIndexLambda(
    private val roll: CellPlaceRoll,
    private val items: List<CellPlace>,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val learnDays: Int,
    private val now: Long,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val showMap: Boolean,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val listState: LazyListState,
    private val onPin: (String) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onForget: (String) -> Unit,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This is a positional call, so the order follows the parameters of CellPlaceIndex:
        // listState comes before the callbacks and modifier comes last.
        CellPlaceIndex(
            roll,
            items,
            phoneLat,
            phoneLon,
            learnDays,
            now,
            onlineNames,
            privacy,
            showMap,
            basemap,
            mapKey,
            overlays,
            listState,
            onPin,
            onOpen,
            onForget,
            modifier,
        )
    }
}
