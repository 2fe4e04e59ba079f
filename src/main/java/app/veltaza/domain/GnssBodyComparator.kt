package app.veltaza.domain

import kotlin.comparisons.compareValues

/** GNSS marks in time order, by their own timestamp. */
class GnssBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. Each element must be a non-null GnssMark, or the cast throws.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as GnssMark).at, (b as GnssMark).at)
}
