/*
 * Puts a finished tile batch on screen for the area a ticket names, but only while the flight
 * still carries that ticket's key. Offline and live maps are handled separately: each publishes
 * the gap and zoom flags, then clears, keeps or merges the shown tiles. After that the flight's
 * shared state is advanced. A waiting area is taken from pending and started; otherwise the pan
 * course is predicted from the previous view in from, and tiles are prefetched along it.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.domain.MapLookAhead
import app.veltaza.ui.VeltazaViewModel.AreaTicket
import app.veltaza.ui.VeltazaViewModel.MapFlight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive

/**
 * Show the newest tile batch produced for [ticket], then start the area that waited
 * behind it or prefetch along the pan.
 */
internal fun VeltazaViewModel.applyBatch(
    scope: CoroutineScope,
    flight: MapFlight,
    ticket: AreaTicket,
    batch: PathTiles.Batch,
    uncovered: MutableStateFlow<Boolean>,
    zoomIn: MutableStateFlow<Boolean>,
    tiles: MutableStateFlow<List<PathTiles.Tile>>,
    live: Boolean,
    prefetch: Boolean,
    forPath: Boolean,
) {
    // Ignore a batch delivered late, so it cannot stomp what is now on screen.
    if (!scope.isActive || flight.key != ticket.key) return

    // A non-null offline source selects the offline branch; live basemaps take the other one.
    val offline = ticket.offline
    if (offline != null) {
        // A missing or unreadable map file is noted as the batch is counted.
        noteFileTrouble(offline, batch)
        uncovered.value = batch.uncovered
        zoomIn.value = batch.zoomIn
        // Any of these three flags empties the image, so old tiles do not sit over a gap, an
        // unreadable file or a view zoomed in too far.
        if (batch.zoomIn || batch.uncovered || batch.unreadable) {
            tiles.value = emptyList()
        } else if (batch.tiles.isEmpty()
            && tiles.value.firstOrNull()?.sourceKey == ticket.sourceKey
        ) {
            // An empty batch for the map already shown: leave the map as it is.
        } else {
            // The merge is given the current list as well as the batch, so tiles are combined with
            // what is shown rather than simply swapped.
            tiles.value = mergeShown(tiles.value, ticket, batch.tiles)
        }
    } else {
        noteMapTiles(ticket.basemap, batch.problem)
        uncovered.value = false // gaps are only reported for offline maps
        // Zooming in on a live base stands the image aside, as "too far".
        zoomIn.value = batch.zoomIn
        if (batch.zoomIn) {
            tiles.value = emptyList()
        } else if (batch.tiles.isEmpty()
            && tiles.value.firstOrNull()?.basemap ==
            ticket.basemap
        ) {
            // An empty batch for the base already shown: keep what is on screen.
        } else {
            tiles.value = mergeShown(tiles.value, ticket, batch.tiles)
        }
    }
    // Pending is read and cleared together, so the waiting area is started only once.
    val deferred = flight.pending
    flight.pending = null
    // Bounds are held in the order south, north, west, east.
    val course =
        doubleArrayOf(ticket.south, ticket.north, ticket.west, ticket.east)
    // The next pan is measured against this view's bounds; only a held pan on a live map,
    // with nothing waiting behind it, is course-predicted.
    val priorTile = if (deferred == null && flight.held && ticket.offline == null) {
        MapLookAhead.panCourse(flight.from, course)
    } else {
        null
    }
    // This is set after the prediction, so panCourse compares the previous view with this one.
    flight.from = course
    // A move made while this one loaded goes next; otherwise prefetch along the predicted course.
    if (deferred != null) {
        beginArea(
            flight, tiles, zoomIn, uncovered,
            live, deferred, prefetch, forPath,
        )
    } else if (prefetch && priorTile != null) {
        prefetchPan(live, ticket, priorTile, forPath)
    }
}
