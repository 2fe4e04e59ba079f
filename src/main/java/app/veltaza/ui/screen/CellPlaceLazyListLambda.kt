/*
 * Keeps the arguments of one cellPlaceLazyList call, including its LazyListState and Modifier, so
 * the call can be repeated as a (Composer?, Int) -> Unit function. Unlike the CellWatchBody
 * holder, offline may be null here. A third int, `$defaults`, is stored beside `$changed` and
 * `$changedMask`.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw

internal class CellPlaceLazyListLambda(
    private val roll: CellPlaceRoll,
    private val list: List<CellPlace>,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val learnDays: Int,
    private val now: Long,
    private val showMap: Boolean,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val basemap: MapBasemap,
    private val mapKey: String,
    private val overlays: Set<MapOverlay>,
    private val offline: OfflineMapDraw?,
    private val listState: LazyListState,
    private val onPin: (Long) -> Unit,
    private val onOpen: (CellPlace) -> Unit,
    private val onForget: (CellPlace) -> Unit,
    private val modifier: Modifier,
    private val `$changed`: Int,
    private val `$changedMask`: Int,
    private val `$defaults`: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The listState object is forwarded as is, so scroll position stays in whatever state the
        // caller supplied. The three stored ints come before the composer, and the changed value
        // given to invoke goes last.
        cellPlaceLazyList(
            roll,
            list,
            phoneLat,
            phoneLon,
            learnDays,
            now,
            showMap,
            onlineNames,
            privacy,
            basemap,
            mapKey,
            overlays,
            offline,
            listState,
            onPin,
            onOpen,
            onForget,
            modifier,
            `$changed`,
            `$changedMask`,
            `$defaults`,
            composer,
            changed
        )
    }
}
