/*
 * Turns a per-place key function into the index-to-key lookup a lazy list takes, through
 * items[it].
 */
package app.veltaza.ui.screen

import app.veltaza.domain.CellPlace

private class CellPlaceKey(
    private val key: (CellPlace) -> Any,
    private val items: List<CellPlace>,
) : (Int) -> Any {
    override fun invoke(it: Int) = key.invoke(items[it])
}
