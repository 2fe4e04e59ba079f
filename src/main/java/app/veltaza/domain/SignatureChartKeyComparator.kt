/*
 * Wraps another comparator over map entries and settles its ties by ascending key.
 */
package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Breaks ties of [previous] by entry key. */
class SignatureChartKeyComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val cmp = previous.compare(a, b)
        // Keys must be mutually Comparable. A key that isn't Comparable fails the cast.
        return if (cmp != 0) cmp
        else compareValues((a as Map.Entry<*, *>).key as Comparable<*>, (b as Map.Entry<*, *>).key as Comparable<*>)
    }
}
