package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Quiet marks in time order. */
class QuietBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. Each element must be a non-null QuietMark, or the cast throws.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as QuietMark).at, (b as QuietMark).at)
}
