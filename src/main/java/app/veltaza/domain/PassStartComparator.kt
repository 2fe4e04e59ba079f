/*
 * Orders passes by start ascending, and equal starts compare as zero.
 */
package app.veltaza.domain

import java.util.Comparator

class PassStartComparator : Comparator<AircraftHistory.Pass> {
    override fun compare(a: AircraftHistory.Pass, b: AircraftHistory.Pass): Int =
        compareValues(a.start, b.start)
}
