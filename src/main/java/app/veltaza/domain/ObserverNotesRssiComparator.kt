package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Strongest RSSI of the pair's sighting first. */
class ObserverNotesRssiComparator<T> : Comparator<T> {
    /**
     * Ranks each pair's first element. The reversed arguments put the highest rank first.
     */
    override fun compare(a: T?, b: T?): Int = compareValues(
        Rssi.rank(((b as Pair<*, *>).first as Sighting).rssi),
        Rssi.rank(((a as Pair<*, *>).first as Sighting).rssi))
}
