package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Flood bursts in time order, by their own timestamp. */
class FloodBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. Each element must be a non-null FloodBurst, or the cast throws.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as FloodBurst).at, (b as FloodBurst).at)
}
