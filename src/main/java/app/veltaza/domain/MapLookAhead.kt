package app.veltaza.domain

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Which map areas to fetch ahead of a moving view.
 *
 * Boxes are latitude and longitude bounds, in the order south, north, west, east.
 */
object MapLookAhead {
    /**
     * The turn, in degrees, at or above which a second box is fetched toward the side being
     * turned to.
     */
    const val TURN_DEG = 20.0

    /**
     * The boxes to fetch next: the view box moved one box length along [course], and, when
     * [turn] reaches [TURN_DEG], a second one that is also moved half a box sideways toward the
     * side being turned to. Empty for a non-finite course or box, or an inverted box.
     */
    fun boxes(
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        course: Double,
        turn: Double,
    ): List<DoubleArray> {
        if (course.isInfinite() || course.isNaN()) return emptyList()
        if (south.isInfinite() || south.isNaN() || north.isInfinite() || north.isNaN() ||
            west.isInfinite() || west.isNaN() || east.isInfinite() || east.isNaN()
        ) {
            return emptyList()
        }
        // A box of zero height or width is refused, as is one given with east below west.
        if (north <= south || east <= west) return emptyList()

        val ahead = shift(south, north, west, east, course, 1.0, 0.0)
        // Turns under 20 degrees either way fetch only the box ahead. A positive turn shifts the
        // second box to the right of the course, a negative one to the left.
        if (abs(turn) < TURN_DEG) return listOf(ahead)
        return listOf(
            ahead,
            shift(south, north, west, east, course, 1.0, if (turn > 0.0) 0.5 else -0.5),
        )
    }

    /**
     * The bearing, in degrees from north, along which the centre moved from the box [zoom] to
     * the box [event]. Null for a missing or short array, or for a move under 20 m.
     */
    fun panCourse(
        zoom: DoubleArray?,
        event: DoubleArray?,
    ): Double? {
        if (zoom == null || event == null || zoom.size < 4 || event.size < 4) return null
        // These are the differences between the two box centres, since each centre is (low + high)
        // / 2.
        val latL = (event[0] + event[1] - zoom[0] - zoom[1]) / 2.0
        val lonL = (event[2] + event[3] - zoom[2] - zoom[3]) / 2.0

        // Metres per degree: about 110540 north-south, 111320 east-west at the equator,
        // shrinking with latitude (floored so the far north stays usable).
        val cos = cos(Math.toRadians((event[0] + event[1]) / 2.0)).coerceAtLeast(0.2)
        // A 0.01 degree northward move is about 1105 m.
        val north = latL * 110540.0
        val east = lonL * 111320.0 * cos

        // Moves under 20 m give no bearing, so small jitter does not set a course.
        if (hypot(north, east) < 20.0) return null
        // atan2(east, north) measures clockwise from north: a move due east gives 90, due west
        // -90, which becomes 270.
        val degrees = Math.toDegrees(atan2(east, north))
        return if (degrees < 0) degrees + 360.0 else degrees
    }

    /**
     * The signed shortest turn from [from] to [to], in degrees; 0 when either is not finite.
     */
    fun turnDegrees(
        from: Double,
        to: Double,
    ): Double {
        if (from.isInfinite() || from.isNaN() || to.isInfinite() || to.isNaN()) return 0.0
        var turned = (to - from) % 360.0
        if (turned > 180.0) turned -= 360.0
        // An exact -180 is kept here, so the range is [-180, 180], unlike MapFrame.shortestTurn.
        if (turned < -180.0) turned += 360.0
        return turned
    }

    /**
     * The box moved [ahead] box lengths along [course] and [aside] box widths across it, each
     * measured as the box's own extent in that direction.
     */
    private fun shift(
        south: Double,
        north: Double,
        west: Double,
        east: Double,
        course: Double,
        ahead: Double,
        aside: Double,
    ): DoubleArray {
        // Metres per degree at the box's own latitude, floored as in panCourse.
        val cos = cos(Math.toRadians((south + north) / 2.0)).coerceAtLeast(0.2)
        // The cosine floor of 0.2 takes over beyond about 78.5 degrees latitude.
        val halfLat = (north - south) / 2.0 * 110540.0
        val halfLon = (east - west) / 2.0 * 111320.0 * cos

        val rad = Math.toRadians(course)
        val cosT = cos(rad)
        val sinT = sin(rad)

        // The box's extent projected on the course. At course 0 it is the full height: a 0.01
        // degree tall box at the equator gives 1105.4 m and moves north by exactly 0.01 degrees.
        val along = ahead * 2.0 * (abs(cosT) * halfLat + abs(sinT) * halfLon)
        val across = 2.0 * aside * (abs(sinT) * halfLat + abs(cosT) * halfLon)

        // Rotates the along and across metres into north and east, then back to degrees with the
        // same floored cosine.
        val dLat = (cosT * along - sinT * across) / 110540.0
        val dLon = (sinT * along + cosT * across) / (cos * 111320.0)
        return doubleArrayOf(south + dLat, north + dLat, west + dLon, east + dLon)
    }
}
