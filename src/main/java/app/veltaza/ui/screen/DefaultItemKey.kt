/*
 * A key function that returns null for every item, whatever it is.
 */
package app.veltaza.ui.screen

object DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
