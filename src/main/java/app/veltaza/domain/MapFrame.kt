package app.veltaza.domain

/**
 * The map's frames, stored as an int: whether the map turns with the course and whether it is
 * zoomed close, and how the map controls step between them.
 */
object MapFrame {
    /** North at the top. */
    const val NORTH = 0

    /** The course of travel at the top. */
    const val TRAVEL = 1

    /** Zoomed close, with the course at the top. */
    const val CLOSE = 2

    /** Zoomed close, with north at the top. */
    const val CLOSE_NORTH = 3

    /** Half the side of a close tile, in metres. */
    const val CLOSE_TILE_HALF_M: Float = 560f

    /** Half the extent of the close view, in metres. */
    val CLOSE_HALF_M: Float = 219.6f

    /**
     * True for the frames that turn the map with the course.
     */
    fun turns(frame: Int): Boolean = frame == TRAVEL || frame == CLOSE

    /**
     * The course actually drawn.
     *
     * NaN when the frame does not turn. Otherwise [trueCourse] when it is finite, else
     * [trueNorth] when that is finite, else NaN.
     */
    fun drawnCourse(
        frame: Int,
        trueCourse: Double?,
        trueNorth: Double,
    ): Double =
        when {
            // NaN marks that no course applies to a frame that keeps north up.
            !turns(frame) -> Double.NaN
            // Falls back to trueNorth only when the course is missing or not finite; a null course
            // with trueNorth 12.0 gives 12.0.
            trueCourse == null || trueCourse.isInfinite() || trueCourse.isNaN() ->
                if (trueNorth.isInfinite() || trueNorth.isNaN()) Double.NaN else trueNorth
            else -> trueCourse
        }

    /**
     * [requested] when it is set, otherwise [effective].
     */
    fun onScreen(
        requested: Int?,
        effective: Int,
    ): Int =
        when {
            // A request equal to the effective frame returns the same value either way.
            requested == null || requested == effective -> effective
            else -> requested
        }

    /**
     * The shortest turn from [from] to [to], in degrees, so a course sweeps with the shorter
     * arc and never the long way round the circle: 350 then 10 is 20 degrees, not 340.
     * A non-finite value reads as no turn.
     */
    fun shortestTurn(
        from: Double,
        to: Double,
    ): Double {
        if (from.isInfinite() || from.isNaN() || to.isInfinite() || to.isNaN()) return 0.0
        // Kotlin's % keeps the sign of the dividend, so shift lies in (-360, 360) before folding:
        // 350 to 10 gives -340, then +360 gives 20.
        var shift = (to - from) % 360.0
        // The result lies in (-180, 180]: a turn of exactly -180 becomes +180.
        if (shift > 180.0) shift -= 360.0
        if (shift <= -180.0) shift += 360.0
        return shift
    }

    /** Shortest course turn animation, in milliseconds. */
    const val COURSE_TURN_MIN_MS: Long = 200

    /** Longest course turn animation, in milliseconds. */
    const val COURSE_TURN_MAX_MS: Long = 1_000

    /**
     * A course turn duration clamped to [COURSE_TURN_MIN_MS]..[COURSE_TURN_MAX_MS]; a value that
     * is not positive uses the minimum.
     */
    fun courseTurnMs(ms: Long): Int = (if (ms <= 0L) COURSE_TURN_MIN_MS else ms).coerceIn(COURSE_TURN_MIN_MS, COURSE_TURN_MAX_MS).toInt()

    /**
     * Switches between north at the top and course at the top, keeping the zoom. Anything
     * unknown goes to [NORTH].
     */
    fun bearingToggled(frame: Int): Int =
        when (frame) {
            // Applied twice, this returns any known frame to itself.
            NORTH -> TRAVEL
            TRAVEL -> NORTH
            CLOSE -> CLOSE_NORTH
            CLOSE_NORTH -> CLOSE
            else -> NORTH
        }

    /**
     * Switches between the far and close frames, keeping the orientation. Anything unknown
     * goes to [NORTH].
     */
    fun zoomToggled(frame: Int): Int =
        when (frame) {
            // CLOSE_NORTH has no branch of its own; it reaches NORTH, its far counterpart, through
            // else.
            NORTH -> CLOSE_NORTH
            TRAVEL -> CLOSE
            CLOSE -> TRAVEL
            else -> NORTH
        }

    /**
     * [frame] when it is a known frame, otherwise [TRAVEL] while tracking and [NORTH] when not.
     */
    fun resolved(
        frame: Int,
        tracking: Boolean,
    ): Int =
        when (frame) {
            // Known frames pass unchanged; tracking decides only for unknown ints, so 7 while
            // tracking gives TRAVEL.
            NORTH, TRAVEL, CLOSE, CLOSE_NORTH -> frame
            else -> if (tracking) TRAVEL else NORTH
        }

    /** True for the two close frames. */
    fun zoomed(frame: Int): Boolean = frame == CLOSE || frame == CLOSE_NORTH
}
