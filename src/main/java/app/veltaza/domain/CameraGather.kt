package app.veltaza.domain

import kotlin.math.floor

/** A kept set of camera marks for one box, optionally with each mark's grid cell
 * ([band] row and [col] column) so a smaller view can be cut out of it. */
class CameraGather(
    val revision: Int,
    val cells: Boolean,
    val south: Double,
    val north: Double,
    val west: Double,
    val east: Double,
    val marks: List<FlockMark>,
    private val band: IntArray,
    private val col: IntArray,
) {
    /** Whether the kept box holds the given one; a box that wraps the antimeridian
     * only counts when it is the same box. */
    fun covers(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): Boolean {
        // A wrapped box cannot be compared by bounds, so it only counts when identical.
        if (minLon > maxLon || west > east) return sameBox(minLat, maxLat, minLon, maxLon)
        return minLat >= south && maxLat <= north && minLon >= west && maxLon <= east
    }

    fun visible(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): List<FlockMark> {
        // The exact kept box needs no filtering.
        if (sameBox(minLat, maxLat, minLon, maxLon)) return marks
        // Without stored cells, each mark is tested against the box directly.
        if (!cells) return marks.filter { it.lat in minLat..maxLat && FlockIndex.lonIn(it.lon, minLon, maxLon) }
        // Cells are 0.02 degrees; floor keeps negatives right, so -0.01 falls in row -1, not 0.
        val r1 = floor(minLat / 0.02).toInt()
        val r2 = floor(maxLat / 0.02).toInt()
        val c1 = floor(minLon / 0.02).toInt()
        val c2 = floor(maxLon / 0.02).toInt()
        val out = ArrayList<FlockMark>()
        for (i in marks.indices) {
            val r = band[i]
            if (r !in r1..r2) continue
            if (!FlockIndex.colHits(col[i], minLon, maxLon, c1, c2)) continue
            out += marks[i]
        }
        return out
    }

    private fun sameBox(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): Boolean =
        minLat == south && maxLat == north && minLon == west && maxLon == east
}
