package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Swarm bursts in time order. */
class SwarmBodyComparator<T> : Comparator<T> {
    /**
     * Earliest first. Each element must be a non-null SwarmBurst, or the cast throws.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as SwarmBurst).at, (b as SwarmBurst).at)
}
