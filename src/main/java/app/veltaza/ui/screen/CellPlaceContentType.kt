/*
 * Turns a per-place content-type function into the index lookup a lazy list takes; the index must
 * lie within items.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.CellPlace

private class CellPlaceContentType(
    private val contentType: (CellPlace) -> Any?,
    private val items: List<CellPlace>,
) : (Int) -> Any? {
    override fun invoke(it: Int) = contentType.invoke(items[it])
}
