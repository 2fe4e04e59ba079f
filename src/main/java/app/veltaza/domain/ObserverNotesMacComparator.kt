package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Breaks ties of [previous] by the MAC address of the pair's sighting. */
class ObserverNotesMacComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    /**
     * Used only when previous ties. It compares the ascending MAC of each pair's first element,
     * which must be a Sighting.
     */
    override fun compare(a: T?, b: T?): Int {
        val cmp = previous.compare(a, b)
        return if (cmp != 0) cmp
        else compareValues(((a as Pair<*, *>).first as Sighting).mac,
            ((b as Pair<*, *>).first as Sighting).mac)
    }
}
