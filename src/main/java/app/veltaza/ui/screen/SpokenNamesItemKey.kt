package app.veltaza.ui.screen

import app.veltaza.domain.SpokenName

/** Maps a list index to the key of the spoken name at that index. */
class SpokenNamesItemKey(
    private val key: (SpokenName) -> Any,
    private val items: List<SpokenName>,
) : (Int) -> Any {
    /**
     * index must lie within items, and keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
