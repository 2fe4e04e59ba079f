/*
 * Orders trail sources by the supplied comparator, then by lastSeen ascending when that comparator
 * reports a tie.
 */
package app.veltaza.domain

import java.util.Comparator

class FixAtLastSeenComparator(
    private val thisThenBy: Comparator<AircraftTrail.Source>,
) : Comparator<AircraftTrail.Source> {
    override fun compare(a: AircraftTrail.Source, b: AircraftTrail.Source): Int =
        thisThenBy.compare(a, b).let { if (it != 0) it else compareValues(a.lastSeen, b.lastSeen) }
}
