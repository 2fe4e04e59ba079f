/*
 * Passes the path box and map settings to PathTiles.loadTouching, with a refresh callback bound to
 * ticket.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.domain.AppSettings
import app.veltaza.domain.MapOverlay

/** Loads the map tiles touching the path box; errors are swallowed. */
internal suspend fun VeltazaViewModel.loadSitPath(
    box: DoubleArray, settings: AppSettings, mapKey: String, layers: Set<MapOverlay>, ticket: Int,
) {
    // runCatching catches every Throwable, so no failure from loadTouching reaches the caller.
    runCatching {
        // The box is read as four values in order, so it must hold at least four entries.
        PathTiles.loadTouching(app, box[0], box[1], box[2], box[3],
            settings.onlineLookup, settings.mapBasemap, mapKey, layers,
            onUpdate = refreshSitPathCallback(ticket, this))
    }
}

/** Folds each tile of the load made under [ticket] into the path page's tiles. */
internal class RefreshSitPathTile(val ticket: Int, val viewModel: VeltazaViewModel)

internal fun refreshSitPathCallback(ticket: Int, viewModel: VeltazaViewModel): suspend (PathTiles.Tile) -> Unit {
    val fold = RefreshSitPathTile(ticket, viewModel)
    return { tile -> fold(tile) }
}
