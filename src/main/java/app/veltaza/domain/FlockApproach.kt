package app.veltaza.domain

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Flock-approach heading rule, pure and unit-testable. While moving, a camera is
 * flagged when it lies ahead along our course. If the advertiser reports camera
 * facings, it is only flagged when one of them points back at us, i.e. is within
 * [LOOK_DEG] of the bearing FROM the camera BACK to us.
 */
object FlockApproach {
    enum class Kind { AHEAD, LOOKING }

    /** Only evaluate while moving at least this speed. */
    const val MIN_SPEED_MPS = 2.0
    const val MIN_COUNT = 1000
    const val PATH_M = 150.0
    /** "Ahead" = our heading is within this of the bearing to it. */
    const val AHEAD_DEG = 35.0
    /** Max distance (meters) to a camera that counts as ahead. */
    const val AHEAD_M = 500.0
    const val REARM_M = 1000.0
    /** "Looking" = a facing is within this of the bearing toward us. */
    const val LOOK_DEG = 60.0
    const val MAX_FACINGS = 4
    const val MARK_CAP = 250
    const val GROUP_M = 200.0

    /**
     * Null for NaN or infinite input.
     */
    fun norm(deg: Double): Int? {
        if (deg.isInfinite() || deg.isNaN()) return null
        // Folds negative angles into [0, 360): -10 becomes 350.
        val r = ((deg % 360.0) + 360.0) % 360.0
        // Rounds to a whole degree; 359.6 rounds to 360, which wraps to 0.
        val i = (r + 0.5).toInt() % 360; return if (i < 0) i + 360 else i
    }

    /**
     * Smallest angle between two headings, in [0, 180]: 350 and 10 give 20.
     */
    fun delta(a: Double, b: Double): Double {
        val d = abs(a - b) % 360.0
        return if (d > 180.0) 360.0 - d else d
    }

    fun destination(lat: Double, lon: Double, bearingDeg: Double, distM: Double): Pair<Double, Double> {
        // Angular distance on a sphere of mean Earth radius 6,371,000 m.
        val d = distM / 6_371_000.0; val t = Math.toRadians(bearingDeg)
        val la = Math.toRadians(lat); val lo = Math.toRadians(lon)
        val la2 = asin(sin(la) * cos(d) + cos(la) * sin(d) * cos(t))
        val lo2 = lo + atan2(sin(t) * sin(d) * cos(la), cos(d) - sin(la) * sin(la2))
        return Math.toDegrees(la2) to Math.toDegrees(lo2)
    }

    /**
     * AHEAD / LOOKING at our course, else null. The camera must be between 1 m and
     * [AHEAD_M] away with our course within [AHEAD_DEG] of the bearing to it. With no
     * `facings` that is AHEAD; otherwise a facing within [LOOK_DEG] of the reverse
     * bearing makes it LOOKING, and none makes it null.
     */
    fun classify(
        ourLat: Double, ourLon: Double, ourCourse: Double, speedMps: Double?,
        camLat: Double, camLon: Double, facings: List<Int>,
    ): Kind? {
        if (speedMps == null || speedMps.isInfinite() || speedMps.isNaN() || speedMps < MIN_SPEED_MPS) return null
        if (ourCourse.isInfinite() || ourCourse.isNaN()) return null
        val dist = Geo.meters(ourLat, ourLon, camLat, camLon)
        // Under 1 m the bearing to the camera is not meaningful.
        if (dist > AHEAD_M || dist < 1.0) return null
        val bearingToCam = Geo.bearingDegrees(ourLat, ourLon, camLat, camLon)
        if (delta(ourCourse, bearingToCam) > AHEAD_DEG) return null
        if (facings.isEmpty()) return Kind.AHEAD
        // Bearing back to us measured at the camera; on a sphere it is not exactly bearingToCam +
        // 180.
        val reverse = Geo.bearingDegrees(camLat, camLon, ourLat, ourLon)
        for (f in facings) if (delta(f.toDouble(), reverse) <= LOOK_DEG) return Kind.LOOKING
        return null
    }

}
