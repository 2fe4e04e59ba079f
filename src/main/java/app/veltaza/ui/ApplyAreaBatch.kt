package app.veltaza.ui

import app.veltaza.data.PathTiles
import app.veltaza.domain.MapLookAhead

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive

/**
 * Fold a batch of tiles into the layer on the map, then start the pending area if there is one,
 * or else prefetch ahead along the pan course.
 */
internal fun VeltazaViewModel.applyAreaBatch(
    scope: CoroutineScope,
    flight: VeltazaViewModel.MapFlight,
    ticket: VeltazaViewModel.AreaTicket,
    batch: PathTiles.Batch,
    zoomInFlow: MutableStateFlow<Boolean>,
    tilesFlow: MutableStateFlow<List<PathTiles.Tile>>,
    live: Boolean,
    prefetch: Boolean,
    forPath: Boolean,
) {
    // A batch from a cancelled scope or a superseded area is dropped whole.
    if (scope.isActive && flight.key == ticket.key) {
        noteMapTiles(ticket.basemap, batch.problem)
        zoomInFlow.value = batch.zoomIn
        // A zoom-in batch clears the shown tiles instead of merging.
        if (batch.zoomIn) tilesFlow.value = emptyList()
        else if (batch.tiles.isEmpty() && tilesFlow.value.firstOrNull()?.basemap == ticket.basemap) {
            // Nothing arrived and the shown layer is already on this basemap: keep it.
        } else tilesFlow.value = mergeShown(tilesFlow.value, ticket, batch.tiles)

        val pending = flight.pending
        // Pending is taken and cleared before beginArea, so the same area is never started twice.
        flight.pending = null
        val view = doubleArrayOf(ticket.south, ticket.north, ticket.west, ticket.east)
        // Look ahead only when no area is pending and the flight is held; panCourse compares the
        // previous view with this one.
        val ahead = if (pending == null && flight.held) MapLookAhead.panCourse(flight.from, view) else null
        // Must run after panCourse has read the old view.
        flight.from = view
        when {
            pending != null -> beginArea(flight, tilesFlow, zoomInFlow, live, pending, prefetch, forPath)
            prefetch && ahead != null -> prefetchPan(live, ticket, ahead, forPath)
            else -> Unit
        }
    }
}
