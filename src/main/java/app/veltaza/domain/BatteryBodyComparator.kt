package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Battery marks in time order. */
class BatteryBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. A null element or one that is not a BatteryMark throws on the cast.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as BatteryMark).at, (b as BatteryMark).at)
}
