package app.veltaza

import app.veltaza.domain.FloodBurst
import kotlin.comparisons.compareValues

class FloodBurstAtComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by at. A non-FloodBurst element throws a ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as FloodBurst).at, (b as FloodBurst).at)
}
