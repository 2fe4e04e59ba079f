/*
 * Holds the eighteen arguments of CellWatchScreen and replays them as a composable with no
 * parameters. Unlike the index wrapper, it carries no list state or modifier. It adds the
 * onRefresh, onBasemap and onBack callbacks.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceRoll
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay

/** Recomposes the cell watch screen with the arguments it was last called with. */
private class CellWatchScreenLambda(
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
    private val onPin: (String) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onForget: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val onBasemap: (MapBasemap) -> Unit,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This is a positional call, so the order must follow the parameter list of
        // CellWatchScreen. The screen-level callbacks onRefresh, onBasemap and onBack come after
        // the per-place ones.
        CellWatchScreen(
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
            onPin,
            onOpen,
            onForget,
            onRefresh,
            onBasemap,
            onBack,
        )
    }
}
