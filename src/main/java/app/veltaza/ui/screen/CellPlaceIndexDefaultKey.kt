/*
 * Key function that returns null for every item, whatever it is.
 */
package app.veltaza.ui.screen

internal object CellPlaceIndexDefaultKey : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
