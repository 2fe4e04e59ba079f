package app.veltaza.ui.screen

/** Maps every item to null. */
private object TimelineDefaultKey : (Any?) -> Any? {
    /**
     * Ignores its argument; every call yields null, whatever the item.
     */
    override fun invoke(item: Any?): Any? = null
}
