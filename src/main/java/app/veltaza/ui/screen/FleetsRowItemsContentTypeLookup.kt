/*
 * Turns a per-item content-type function into one keyed by list position.
 */
package app.veltaza.ui.screen

private class FleetsRowItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
