/*
 * Maps an index to contentType(items[index]); an index outside items throws.
 */
package app.veltaza.ui.screen

internal class CellPlaceIndexContentTypes(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
