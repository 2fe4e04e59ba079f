/*
 * Holds every argument of one CellWatchBody call so that call can be made again as a plain
 * (Composer?, Int) -> Unit function. The constructor takes the values once, and each invoke passes
 * them back unchanged, followed by the Composer and int it receives. Nothing is recomputed here,
 * so CellWatchBody always sees the values captured when this object was built.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer

import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.OfflineMapDraw

internal class CellWatchBodyLambda(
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
    private val offline: OfflineMapDraw,
    private val onPin: (Long) -> Unit,
    private val onOpen: (CellPlace) -> Unit,
    private val onForget: (CellPlace) -> Unit,
    private val onSearch: () -> Unit,
    private val onFilter: (CellFilter) -> Unit,
    private val onClear: () -> Unit,
    private val `$changed`: Int,
    private val `$changedMask`: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Arguments go by position, so their order must match CellWatchBody's parameter list. The
        // stored `$changed` and `$changedMask` come before the composer, and the changed value
        // given to invoke is passed last, untouched.
        CellWatchBody(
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
            onPin,
            onOpen,
            onForget,
            onSearch,
            onFilter,
            onClear,
            `$changed`,
            `$changedMask`,
            composer,
            changed
        )
    }
}
