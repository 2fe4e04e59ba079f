/*
 * Turns a per-sighting key function into an index-based one, whose key is never null.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.Sighting

class ClassOutlineItemsKey(
    private val key: (item: Sighting) -> Any,
    private val items: List<Sighting>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = key(items[index])
}
