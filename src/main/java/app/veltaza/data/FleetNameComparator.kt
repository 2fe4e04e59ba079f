/*
 * Orders fleets by name alphabetically, ignoring letter case.
 */
package app.veltaza.data

import app.veltaza.domain.Fleet

class FleetNameComparator<T : Fleet> : Comparator<T> {
    /**
     * Names differing only in case, like "Alpha" and "alpha", compare as equal.
     */
    override fun compare(a: T, b: T): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
