/*
 * Orders sightings by Rssi.rank from highest to lowest. Equal ranks compare as zero.
 */
package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Strongest RSSI first. */
class WifiLinesRssiComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int = compareValues(Rssi.rank((b as Sighting).rssi), Rssi.rank((a as Sighting).rssi))
}
