/*
 * Gives a reusable Comparator over FloodBurst values, ready for sortedWith or sort calls.
 */
package app.veltaza

import app.veltaza.domain.FloodBurst
import kotlin.comparisons.compareValues

class FloodBurstAtComparator : Comparator<FloodBurst> {
    /**
     * Sorts ascending by at.
     */
    override fun compare(a: FloodBurst, b: FloodBurst): Int = compareValues(a.at, b.at)
}
