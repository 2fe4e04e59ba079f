package app.veltaza.ui.screen

// Index-based adapters for the key and content type lambdas of `LazyListScope.items`.
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
