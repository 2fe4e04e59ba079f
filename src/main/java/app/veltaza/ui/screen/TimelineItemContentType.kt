package app.veltaza.ui.screen

import app.veltaza.domain.Sighting

/** Maps an item index to the content type of the item at that index. */
private class TimelineItemContentType(
    private val contentType: (Sighting) -> Any?,
    private val items: List<Sighting>,
) : (Int) -> Any? {
    /**
     * Same index precondition as the key lookup; a null content type passes through unchanged.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
