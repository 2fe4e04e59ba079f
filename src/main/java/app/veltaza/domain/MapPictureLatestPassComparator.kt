/*
 * Sorts map pictures by the latest end among their passes, newest first.
 */
package app.veltaza.domain

import java.util.Comparator

/** Newest pass first. */
class MapPictureLatestPassComparator(
    private val passes: List<AircraftHistory.Pass>,
) : Comparator<AircraftHistory.MapPicture> {
    override fun compare(a: AircraftHistory.MapPicture, b: AircraftHistory.MapPicture): Int {
        // Pictures hold indices into passes, and each picture needs at least one, since maxOf
        // throws on an empty list.
        val aEnd = a.passes.maxOf { passes[it].end }
        val bEnd = b.passes.maxOf { passes[it].end }
        return compareValues(bEnd, aEnd)
    }
}
