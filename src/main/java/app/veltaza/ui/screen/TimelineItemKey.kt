package app.veltaza.ui.screen

import app.veltaza.domain.Sighting

/** Maps an item index to the key of the item at that index. */
private class TimelineItemKey(
    private val key: (Sighting) -> Any,
    private val items: List<Sighting>,
) : (Int) -> Any {
    /**
     * p0 must index into items, else get throws IndexOutOfBoundsException.
     */
    override fun invoke(p0: Int): Any {
        val item = items[p0]
        return key(item)
    }
}
