package app.veltaza.ui.screen

/**
 * Function object that ignores its item and always returns null.
 */
private object FleetsRowItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
