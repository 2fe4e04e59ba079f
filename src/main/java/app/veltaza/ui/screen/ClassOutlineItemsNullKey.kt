/*
 * A function that ignores its argument and always returns null.
 */
package app.veltaza.ui.screen

object ClassOutlineItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
