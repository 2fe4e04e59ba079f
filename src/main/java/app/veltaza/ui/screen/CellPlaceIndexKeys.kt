/*
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
package app.veltaza.ui.screen

internal class CellPlaceIndexKeys(
    private val key: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
