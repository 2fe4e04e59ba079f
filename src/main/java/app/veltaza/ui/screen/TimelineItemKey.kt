package app.veltaza.ui.screen

import app.veltaza.domain.Sighting

/** Maps an item index to the key of the item at that index. */
private class TimelineItemKey(
    private val key: (Sighting) -> Any,
    private val items: List<Sighting>,
) : (Int) -> Any {
    /**
     * index must lie within items, else get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
