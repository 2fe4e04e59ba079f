package app.veltaza.domain

import kotlin.math.sqrt

/**
 * Hunt-mode "heat map". As you walk, each stop paints a dab whose colour comes
 * from the beacon's signal there, so where you keep the thing close glows hot.
 * Pure and deterministic; the canvas owns pixels, this owns the meaning of a
 * colour and how stops are kept.
 *
 * Colour is an absolute signal LEVEL, not rate of change: RSSI climbs across a
 * blue→cyan→green→yellow→orange→red ramp, so strong/close runs hot and
 * weak/far runs cool, the same meaning on every hunt. The level is curved
 * before it hits the colour ramp.
 */
object HuntHeat {
    /** Strongest signal (the ramp ceiling). */
    const val POWER_DBM = -50
    /** Weakest useful signal (the ramp dark anchor). */
    const val QUIET_DBM = -100

    /** Signal level in 0..1 between [QUIET_DBM] and [POWER_DBM], eased as
     *  t^1.5; null when there's no reading. */
    fun level(rssi: Int): Float? {
        if (!Rssi.measured(rssi)) return null
        // Readings stronger than -50 dBm clamp to 1 and weaker than -100 dBm clamp to 0.
        val t = ((rssi - QUIET_DBM).toFloat() / (POWER_DBM - QUIET_DBM)).coerceIn(0f, 1f)
        // Easing t^1.5 cools mid signals: -75 dBm gives t = 0.5, which reads about 0.354.
        return t * sqrt(t)
    }

    /** A stop paints while it has a reading and is at most 8 s old. */
    fun paintable(rssi: Int, at: Long, now: Long): Boolean =
        level(rssi) != null && now - at <= 8000L

    /** blue → cyan → green → yellow → orange → red, as ARGB colours. */
    private val stops = floatArrayOf(0f, .20f, .40f, .60f, .80f, 1f)
    private val colors = intArrayOf(
        0xFF1E4BFF.toInt(), 0xFF00C8FF.toInt(), 0xFF2DFF6A.toInt(),
        0xFFFFE033.toInt(), 0xFFFF7A00.toInt(), 0xFFFF1E1E.toInt(),
    )

    /** Linear blend from [from] toward [to] by [progress], clamped to 0..1. */
    fun alongLevel(from: Float, to: Float, progress: Double): Float =
        from + (to - from) * progress.coerceIn(0.0, 1.0).toFloat()

    fun colorArgb(t: Float): Int {
        val x = t.coerceIn(0f, 1f)
        // Find the ramp segment holding x; lerp linearly between its ends.
        var i = 0
        // Picks the first segment whose upper stop is at least x. For example, 0.5 lands between
        // green and yellow at f = 0.5. stops must ascend and match colors in length.
        while (i < stops.lastIndex && x > stops[i + 1]) i++
        val a = stops[i]; val b = stops[i + 1]
        // Guards a zero-width segment against dividing by zero.
        val f = if (b == a) 0f else (x - a) / (b - a)
        return lerpArgb(colors[i], colors[i + 1], f)
    }

    /** Minimum move between kept stops. */
    const val STEP_M = 1.5
    /** Outer edge of [ribbonWeight]. */
    const val RIBBON_M = 6.0
    /** Longest gap [connects] accepts. */
    const val BRIDGE_M = 22.0
    /** Longest gap [bridges] accepts. */
    const val CLOSE_M = 12.0
    /** Reach of [shadeWeight]. */
    const val SHADE_M = 1.8
    /** Within this distance [ribbonWeight] is full. */
    const val COVER_M = 3.6
    /** Half-widths of the open and pinched sides, in metres. */
    const val OPEN_HALF_M = 12f
    const val PINCH_HALF_M = 6f
    /** Cap on kept stops. */
    const val CAP = 1_200

    /** [increment1] scaled by [increment2] into 25..100 %; 0 when either is
     *  out of range. */
    fun mixWeight(increment1: Float, increment2: Float): Float {
        if (increment1 <= 0f || increment2 < 0f) return 0f
        // With increment1 = 1, an increment2 of 0 gives 0.25 and 1 gives 1.0.
        return increment1 * (0.25f + 0.75f * increment2.coerceIn(0f, 1f))
    }

    /**
     * Unlike connects, a gap under 0.8 m never bridges.
     */
    fun bridges(reach: Double): Boolean = reach >= 0.8 && reach <= CLOSE_M

    fun connects(reach: Double): Boolean = reach >= 0.0 && reach <= BRIDGE_M

    /** Full out to [COVER_M], then a smoothstep fade to 0 at [RIBBON_M]. */
    fun ribbonWeight(distM: Double): Float {
        if (distM < 0.0 || distM >= RIBBON_M) return 0f
        if (distM <= COVER_M) return 1f
        // 2.4 is RIBBON_M minus COVER_M, so f runs from 1 at 3.6 m to 0 at 6 m. At 4.8 m, f = 0.5
        // and the weight is 0.5.
        val f = ((RIBBON_M - distM) / 2.4).toFloat()
        return f * f * (3f - 2f * f)
    }

    /** Quadratic fade from 1 at 0 m to 0 at [SHADE_M]. */
    fun shadeWeight(distM: Double): Float {
        if (distM < 0.0 || distM >= SHADE_M) return 0f
        // At 0.9 m, f = 0.5, so the weight is 0.25.
        val f = (1.0 - distM / SHADE_M).toFloat()
        return f * f
    }

    private fun lerpArgb(c0: Int, c1: Int, f: Float): Int {
        fun ch(c: Int, s: Int) = (c ushr s) and 0xFF
        fun mix(s: Int) = (ch(c0, s) + (ch(c1, s) - ch(c0, s)) * f).toInt().coerceIn(0, 255)
        // Alpha is forced opaque, and only RGB channels blend.
        return (0xFF shl 24) or (mix(16) shl 16) or (mix(8) shl 8) or mix(0)
    }

    /** Append a stop once it has moved [STEP_M] from the last one; closer
     *  stops only replace the last when stronger. Past [CAP] the oldest drops. */
    fun note(trail: List<GpsSample>, e: Double, n: Double, rssi: Int, at: Long): List<GpsSample> {
        if (level(rssi) == null) return trail
        if (!PayloadLocation.validCoord(e, n)) return trail
        val last = trail.lastOrNull()
        if (last != null) {
            val d = Geo.meters(last.lat, last.lon, e, n)
            // Moves under STEP_M never add a stop, and a replacement keeps the last stop's
            // coordinates.
            if (d < STEP_M) {
                // Standing still: replace the last stop only if this one is at
                // least 3 dB stronger.
                return if (rssi >= last.rssi + 3) trail.dropLast(1) + last.copy(rssi = rssi, at = at) else trail
            }
        }
        val s = GpsSample(at, e, n, rssi)
        // At CAP the oldest stop is dropped, so the size stays at CAP.
        return if (trail.size >= CAP) trail.drop(1) + s else trail + s
    }

    /** The saved trail followed by this session's, keeping the newest [CAP]. */
    fun shown(base: List<GpsSample>, session: List<GpsSample>): List<GpsSample> {
        val t = when {
            base.isEmpty() -> session
            session.isEmpty() -> base
            else -> base + session
        }
        // Overflow is trimmed from the front, so the oldest saved stops go first.
        return if (t.size > CAP) t.takeLast(CAP) else t
    }

    /** The strongest measured stop (latest on ties). */
    fun loudest(trail: List<GpsSample>): GpsSample? =
        trail.filter { level(it.rssi) != null }
            .maxWithOrNull(compareBy<GpsSample> { it.rssi }.thenBy { it.at })

    /**
     * The hot spot is the loudest POCKET, not a center of mass: find the
     * strongest cell (weight ≥ 0.02, fade ≥ 0.5), keep the cells whose mean
     * level is within 0.03 of it, and centroid just those.
     * Returns the pocket centroid in cell units of a grid [width] cells wide,
     * or null if there's not enough to say.
     */
    fun hotSpot(sumW: FloatArray, sumL: FloatArray, fade: FloatArray, width: Int): Pair<Float, Float>? {
        if (width <= 0 || sumW.size != sumL.size || sumW.size != fade.size || sumW.isEmpty()) return null
        var top = -1f
        // The 0.02 weight floor also keeps the mean from dividing by zero.
        for (i in sumW.indices) if (sumW[i] >= 0.02f && fade[i] >= 0.5f) {
            val mean = sumL[i] / sumW[i]
            if (mean > top) top = mean
        }
        // top stays at -1 when no cell passes both thresholds.
        if (top < 0f) return null
        val floor = top - 0.03f
        var sx = 0.0; var sy = 0.0; var k = 0
        for (i in sumW.indices) {
            if (sumW[i] < 0.02f || fade[i] < 0.5f) continue
            if (sumL[i] / sumW[i] < floor) continue
            // Cell index i maps to column i % width and row i / width, at the cell centre. For
            // width 10, i = 23 gives (3.5, 2.5).
            sx += (i % width) + 0.5; sy += (i / width) + 0.5; k++
        }
        if (k == 0) return null
        return (sx / k).toFloat() to (sy / k).toFloat()
    }

    /** A saved trail resumes when it was saved for this device and
     *  [startOver] isn't set. */
    fun resumes(savedKey: String?, deviceKey: String, startOver: Boolean): Boolean =
        !startOver && savedKey != null && savedKey == deviceKey

    /**
     * SIT mode's map model: a valid fix is plotted as the sole point,
     * otherwise the trail's last stop is.
     */
    fun followModel(fixE: Double?, fixN: Double?, trail: List<GpsSample>): SitPathPlot.Model {
        val fix = if (PayloadLocation.validCoord(fixE, fixN)) {
            // The !! relies on validCoord rejecting null coordinates.
            listOf(GpsSample(0L, fixE!!, fixN!!))
        } else {
            trail.takeLast(1)
        }
        return SitPathPlot.Model(emptyList(), emptyList(), 0.0, 0.0, "", null, true, fix, CLOSE_M.toFloat())
    }
}
