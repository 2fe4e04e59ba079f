/*
 * Turns a per-sighting content-type function into an index-based one through items[index].
 */
package app.veltaza.ui.screen

import app.veltaza.domain.Sighting

class ClassOutlineItemsContentType(
    private val contentType: (item: Sighting) -> Any?,
    private val items: List<Sighting>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
