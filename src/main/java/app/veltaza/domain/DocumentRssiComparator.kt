/*
 * Sorts sightings by descending Rssi.rank.
 */
package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Strongest RSSI first. */
class DocumentRssiComparator<T> : Comparator<T> {
    /**
     * Both arguments must be non-null Sighting values, because the casts throw otherwise.
     */
    override fun compare(a: T?, b: T?): Int {
        val bStrongest = Rssi.rank((b as Sighting).rssi)
        val aStrongest = Rssi.rank((a as Sighting).rssi)
        return compareValues(bStrongest, aStrongest)
    }
}
