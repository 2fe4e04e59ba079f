package app.veltaza.ui

/** Spread the finished maps into view and roll the shown one onward. */
internal suspend operator fun PaintTouchingCollector.invoke() {
    // A newer ring has claimed this flight, so these results are stale and dropped.
    if (flight.margin != mine) return
    // Whatever has rendered so far lands on the map at once.
    if (ring.tiles.isNotEmpty()) {
        tiles.value = viewModel.mergeShown(tiles.value, ticket, ring.tiles)
    }
    val shown = flight.shown
    if (shown != null && shown.key != ticket.key) {
        // The shown area has changed: drop this ring and start one for the new area.
        flight.margin = null
        flight.ring = null
        viewModel.ensureRing(flight, tiles, shown)
    }
}
