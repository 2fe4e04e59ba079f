package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Close approaches in time order, by their own timestamp. */
class NearBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. Each element must be a non-null DroneNearMark, or the cast throws.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as DroneNearMark).at, (b as DroneNearMark).at)
}
