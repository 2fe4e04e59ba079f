/*
 * A content-type function that returns null for every input, shared as a single object.
 */
package app.veltaza.ui.screen

private object CellPlaceNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
