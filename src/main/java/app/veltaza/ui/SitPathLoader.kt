/*
 * Loads path tiles touching a four-value box and hands each tile, with its ticket, to
 * addSitPathTile.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.domain.AppSettings

private suspend fun VeltazaViewModel.loadSitPath(box: DoubleArray, settings: AppSettings, mapKey: String, ticket: Int) {
    // Any exception is caught and dropped, and tiles delivered before it stay.
    runCatching {
        PathTiles.loadTouching(app, box[0], box[1], box[2], box[3],
            settings.onlineLookup, settings.mapBasemap, mapKey, settings.mapOverlays) { tile -> addSitPathTile(tile, ticket) }
    }
}
