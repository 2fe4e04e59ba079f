package app.veltaza.ui.screen

/**
 * Turns a per-item key function into one keyed by list position.
 */
private class FleetsRowItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
