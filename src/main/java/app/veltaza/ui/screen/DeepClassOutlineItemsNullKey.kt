/*
 * Ignores the item it is given and always yields null.
 */
package app.veltaza.ui.screen

object DeepClassOutlineItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
