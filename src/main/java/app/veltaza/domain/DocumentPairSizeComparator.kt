package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Pairs with the largest list in [Pair.second] first. */
class DocumentPairSizeComparator<T> : Comparator<T> {
    /**
     * The swapped arguments give descending size. The second element must be a List, or the cast
     * throws.
     */
    override fun compare(a: T?, b: T?): Int {
        val bSize = ((b as Pair<*, *>).second as List<*>).size
        val aSize = ((a as Pair<*, *>).second as List<*>).size
        return compareValues(bSize, aSize)
    }
}
