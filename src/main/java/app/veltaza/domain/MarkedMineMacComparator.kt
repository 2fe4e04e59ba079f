/*
 * Wraps another comparator and settles its ties by ascending sighting MAC.
 */
package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Breaks ties of [previous] by MAC address. */
class MarkedMineMacComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val cmp = previous.compare(a, b)
        // The MAC is compared only when previous reports a tie.
        return if (cmp != 0) cmp
        else compareValues((a as Sighting).mac, (b as Sighting).mac)
    }
}
