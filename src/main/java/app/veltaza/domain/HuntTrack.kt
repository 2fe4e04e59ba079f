/*
 * Dead-reckons a walker's path from step events and a compass heading, keeping it as east/north
 * meters in a synthetic local frame until GPS fixes anchor it to real latitude and longitude, and
 * records signal readings along that path. heading() picks a steering heading from magnetic or
 * game-rotation input and measures the turn rate. step() uses that heading and rate, plus tilt(),
 * to decide whether to advance by one stride. gps() places the track from two agreeing fixes or a
 * forced lock; once placed, it snaps or nudges the anchor and learns stride length from straight
 * GPS displacement. note() and raiseHere() add or strengthen readings, and marks() projects them,
 * while session, hearGen and attachGen are bumped when that state changes.
 */
package app.veltaza.domain

import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

class HuntTrack {

    /**
     * One reading, where east/north are the step offsets at the time it was heard and lat/lon the
     * coordinates shown then; marks() reuses lat/lon as stored only when frozen, which means the
     * track was already placed.
     */
    data class Hear(
        val east: Double,
        val north: Double,
        val rssi: Int,
        val at: Long,
        val lat: Double,
        val lon: Double,
        val frozen: Boolean,
    )

    /**
     * Origin that east/north are projected from; moved by snapOnto() and by the half-step nudge in
     * gps().
     */
    private var anchorLat = 0.0
    private var anchorLon = 0.0
    /**
     * Origin fixed at placement and moved only by snapOnto(), never by the nudge; marks() and
     * fromLocal() project from it.
     */
    private var attachAnchorLat = 0.0
    private var attachAnchorLon = 0.0
    private var placed = false

    /**
     * Meters walked from the anchor, summed by step(); walkedM is path length, so it grows even
     * when the walker returns to the start.
     */
    private var east = 0.0
    private var north = 0.0
    private var walkedM = 0.0
    private var strideM = STRIDE_M
    private var strideLearned = false
    /**
     * Published heading; trustedDeg always holds the same value and is the reference that jump
     * checks compare new magnetic readings against.
     */
    private var headingDeg = 0.0
    private var haveHeading = false
    private var trustedDeg = 0.0
    private var haveTrusted = false
    private var gameDeg = 0.0
    private var haveGame = false
    /**
     * Game-to-magnetic correction, relearned only while magnetic readings are accepted.
     */
    private var offsetDeg = 0.0
    private var haveOffset = false
    private var usingGame = false
    /**
     * turnRate is in degrees per second and always non-negative, since angleDiff has no sign.
     */
    private var rateHeading = 0.0
    private var rateAt = Long.MIN_VALUE
    private var turnRate = 0.0
    private var stepHeading = 0.0
    private var haveStepHeading = false
    private var tiltSince = Long.MIN_VALUE
    private var holdFlat = false

    /**
     * Capped at 1200 entries by note(), which drops the oldest entry first.
     */
    private val hears = ArrayList<Hear>()

    private var session = 0
    private var hearGen = 0
    private var attachGen = 0

    fun onGlobe(): Boolean = placed
    fun holdingFlat(): Boolean = holdFlat

    /**
     * An unplaced fix waiting for a second fix to agree with it.
     */
    private var candidateLat = 0.0
    private var candidateLon = 0.0
    private var candidateAt = Long.MIN_VALUE
    private var haveCandidate = false

    /**
     * Once true, the one-time snap in gps() is skipped until clear().
     */
    private var snapped = false
    /**
     * Kept across calls so heading() can measure how far the game heading moved since the previous
     * call.
     */
    private var lastGameSample = 0.0
    private var haveLastGameSample = false

    /**
     * Learning window: the fix where it opened, plus the steps and stride meters counted since
     * then.
     */
    private var learnOpen = false
    private var learnLat = 0.0
    private var learnLon = 0.0
    private var learnSteps = 0
    private var learnWalked = 0.0

    fun position(): Pair<Double, Double>? {
        if (!placed) return null
        return project(anchorLat, anchorLon, east, north)
    }

    /**
     * While unplaced, falls back to the synthetic origin, so the coordinates returned are not a
     * real location.
     */
    fun display(): Pair<Double, Double> {
        return position() ?: project(LOCAL_LAT, LOCAL_LON, east, north)
    }

    fun steeredDeg(): Double = if (haveHeading) headingDeg else Double.NaN

    /**
     * For example, 200 m walked gives 200 × 0.03 = 6 m; below about 133 m the 4 m floor applies.
     */
    fun uncertaintyM(): Double = max(UNCERTAINTY_FLOOR_M, walkedM * UNCERTAINTY_RATE)

    /**
     * Snapshot for resumePlain(); returns null once the track is placed.
     */
    fun plainPicture(): HuntPlain? =
        if (placed) null else HuntPlain(east, north, walkedM)

    /**
     * Clamped to 0.5–0.9 m, so 1.2 becomes 0.9; passing learned=false leaves an earlier learned
     * flag as it was.
     */
    fun setStride(meters: Double, learned: Boolean = false) {
        strideM = meters.coerceIn(STRIDE_MIN_M, STRIDE_MAX_M)
        if (learned) strideLearned = true
    }

    /**
     * The pitch must stay above 35° for 2500 ms: a first tilted call at 1000 ms sets holdFlat at
     * 3500 ms or later. Any call at or below 35° clears it.
     */
    fun tilt(pitchDeg: Double, nowMs: Long = 0L) {
        if (pitchDeg > TILT_MAX_DEG) {
            if (tiltSince == Long.MIN_VALUE) tiltSince = nowMs
            if (nowMs - tiltSince >= TILT_HOLD_MS) holdFlat = true
        } else {
            tiltSince = Long.MIN_VALUE
            holdFlat = false
        }
    }

    /**
     * Treats the magnetic value as trusted, with no game input.
     */
    fun heading(trustedMagnetic: Double, nowMs: Long = 0L) =
        heading(trustedMagnetic, null, magTrusted = true, nowMs = nowMs)

    fun heading(
        trustedMagnetic: Double,
        gameHeading: Double?,
        magTrusted: Boolean,
        nowMs: Long = 0L,
    ) {
        val trusted = norm(trustedMagnetic)
        // Read before the update below, so that gameStill measures the change since the previous
        // call.
        val prevSample = if (haveLastGameSample) lastGameSample else Double.NaN
        if (gameHeading != null && !gameHeading.isInfinite() && !gameHeading.isNaN()) {
            gameDeg = norm(gameHeading)
            haveGame = true
            lastGameSample = gameDeg
            haveLastGameSample = true
        }
        // NaN when either this sample or the previous one is missing or not finite.
        val gameStill = if (
            !prevSample.isInfinite() &&
            !prevSample.isNaN() &&
            gameHeading != null &&
            !gameHeading.isInfinite() &&
            !gameHeading.isNaN()
        ) angleDiff(gameDeg, prevSample) else Double.NaN
        val published = chooseSteer(trusted, magTrusted, gameStill)
        // Stops here, leaving heading and rate unchanged, for example when the magnetic value is
        // untrusted and nothing has been published yet.
        if (published.isInfinite() || published.isNaN()) return
        noteRate(published, nowMs)
        headingDeg = published
        haveHeading = true
        trustedDeg = published
        haveTrusted = true
    }

    // Falls back to the game-rotation heading plus its learned offset when the magnetic
    // heading is untrusted, or when it jumps away while the game heading barely moved.
    private fun chooseSteer(trusted: Double, magTrusted: Boolean, gameStill: Double): Double {
        if (!magTrusted) {
            usingGame = true
            return when {
                haveGame && haveOffset -> norm(gameDeg + offsetDeg)
                haveTrusted -> trustedDeg
                else -> Double.NaN
            }
        }

        // For example, a last published heading of 70° and a new magnetic reading of 100° differ
        // by 30°, which is more than 20°, so they disagree.
        val disagree = haveTrusted && angleDiff(trusted, trustedDeg) > REJOIN_DEG
        val gameStillable = !gameStill.isInfinite() && !gameStill.isNaN() && gameStill < GAME_STILL_DEG
        if (disagree && gameStillable && haveGame && haveOffset) {
            usingGame = true
            return norm(gameDeg + offsetDeg)
        }

        // Once on the game heading, magnetic readings stay rejected until they come back within
        // 20° of the last published heading.
        if (usingGame && haveTrusted && angleDiff(trusted, trustedDeg) > REJOIN_DEG) {
            return when {
                haveGame && haveOffset -> norm(gameDeg + offsetDeg)
                else -> trustedDeg
            }
        }

        // Example: magnetic 90° and game 350° give offset norm(-260) = 100°, so a later game
        // reading of 10° steers at 110°.
        usingGame = false
        if (haveGame) {
            offsetDeg = norm(trusted - gameDeg)
            haveOffset = true
        }
        return trusted
    }

    /**
     * The first call only seeds the state. Later calls less than 250 ms after the seed are
     * ignored, so 30° over 0.5 s gives a rate of 60°/s. With every nowMs at its default of 0, dt
     * stays 0 and turnRate never changes.
     */
    private fun noteRate(heading: Double, nowMs: Long) {
        if (rateAt == Long.MIN_VALUE) {
            rateHeading = heading
            rateAt = nowMs
            return
        }
        val dt = nowMs - rateAt
        if (dt < RATE_WINDOW_MS) return
        val secs = dt / 1000.0
        if (secs > 0.0) turnRate = angleDiff(heading, rateHeading) / secs
        rateHeading = heading
        rateAt = nowMs
    }

    /**
     * Returns a newly learned stride, or null. While unplaced it only places the track or records
     * a candidate fix.
     */
    fun gps(
        lat: Double,
        lon: Double,
        accuracyM: Float,
        nowMs: Long = 0L,
        walking: Boolean = true,
        forceLock: Boolean = false,
    ): Double? {
        if (!PayloadLocation.validCoord(lat, lon)) return null
        val acc = accuracyM.toDouble()
        if (acc.isInfinite() || acc.isNaN()) return null
        // A zero or negative accuracy is treated as 1 m.
        val accuracy = if (acc <= 0.0) 1.0 else acc

        if (!placed) {
            // While unplaced, fixes within 100 km of the synthetic origin are ignored.
            if (localPicture(lat, lon)) return null
            if (forceLock) {
                lockTrail(lat, lon)
                snapped = true
                return null
            }
            // After 20 m of unplaced walking, only forceLock can place the track.
            if (walkedM > RECENTER_M) return null
            if (!walking || nowMs <= 0L) return null
            val prevC = candidateAt
            if (haveCandidate && nowMs > prevC) {
                val elapsed = nowMs - prevC
                // Two fixes 0.4–8 s apart and within 8 m of each other place the track at the
                // second fix.
                if (elapsed in AGREE_MIN_MS..AGREE_MAX_MS) {
                    val step = offset(candidateLat, candidateLon, lat, lon).third
                    if (step <= AGREE_M) {
                        placeShortWalk(lat, lon)
                        haveCandidate = false
                        return null
                    }
                }
            }
            // Otherwise this fix replaces the earlier candidate.
            candidateLat = lat; candidateLon = lon; candidateAt = nowMs; haveCandidate = true
            return null
        }

        val cur = position()
        if (cur != null && accuracy <= NUDGE_ACC_M) {
            val miss = offset(cur.first, cur.second, lat, lon).third
            val gate = uncertaintyM()
            // Before the first snap and before 20 m walked, a miss beyond the gate moves the whole
            // track: with a 4 m gate, a 10 m miss snaps.
            if (!snapped && walkedM < RECENTER_M && miss > gate && miss >= 0.4) {
                snapOnto(lat, lon)
            } else if (miss in 0.4..gate) {
                anchorLat += (lat - cur.first) * 0.5
                anchorLon += (lon - cur.second) * 0.5
            }
        }
        // A coarse fix closes the learning window; the next good fix reopens it at that fix.
        if (accuracy > LEARN_ACC_M) { learnOpen = false; return null }
        return considerLearn(lat, lon)
    }

    /**
     * Restarts the path at the fix with zero offsets and drops every reading.
     */
    private fun lockTrail(lat: Double, lon: Double) {
        east = 0.0; north = 0.0; walkedM = 0.0
        anchorLat = lat; anchorLon = lon; attachAnchorLat = lat; attachAnchorLon = lon
        placed = true
        hears.clear()
        hearGen++
        haveStepHeading = false; stepHeading = 0.0
        attachGen++
        openLearn(lat, lon)
    }

    /**
     * Solves for the anchor so that the current east/north lands on the fix; east/north are kept.
     * Readings get new lat/lon but stay unfrozen, so marks() still reprojects them.
     */
    private fun placeShortWalk(lat: Double, lon: Double) {
        val days = north / M_LAT
        val a = lat - days
        val cos = cos(Math.toRadians(a)).coerceAtLeast(0.2)
        val ln = lon - east / (M_LON * cos)
        anchorLat = a; anchorLon = ln; attachAnchorLat = a; attachAnchorLon = ln
        placed = true
        for (i in hears.indices) {
            val h = hears[i]
            val (la, lo) = project(a, ln, h.east, h.north)
            hears[i] = h.copy(lat = la, lon = lo)
        }
        if (hears.isNotEmpty()) hearGen++
        attachGen++
        openLearn(lat, lon)
    }

    // Coordinates close to the synthetic origin belong to the unplaced local picture.
    private fun localPicture(lat: Double, lon: Double): Boolean =
        offset(LOCAL_LAT, LOCAL_LON, lat, lon).third < LOCAL_PICTURE_M

    /**
     * Moves both anchors and every reading by the same latitude and longitude delta in degrees;
     * east/north are left as they are.
     */
    private fun snapOnto(lat: Double, lon: Double) {
        val pos = project(anchorLat, anchorLon, east, north)
        val dl = lat - pos.first
        val dn = lon - pos.second
        anchorLat += dl; anchorLon += dn
        attachAnchorLat += dl; attachAnchorLon += dn
        for (i in hears.indices) {
            val h = hears[i]
            hears[i] = h.copy(lat = h.lat + dl, lon = h.lon + dn)
        }
        if (hears.isNotEmpty()) hearGen++
        snapped = true
    }

    private fun openLearn(lat: Double, lon: Double) {
        learnOpen = true; learnSteps = 0; learnWalked = 0.0; learnLat = lat; learnLon = lon
    }

    /**
     * Learns a stride when there are at least 8 steps, at least 8 m of displacement, and
     * displacement/walked ≥ 0.85. Example: 12 steps walked 8.64 m and the fix moved 9 m, so per =
     * 0.75; a stride already learned at 0.72 becomes 0.72·0.7 + 0.75·0.3 = 0.729.
     */
    private fun considerLearn(lat: Double, lon: Double): Double? {
        if (!learnOpen) { openLearn(lat, lon); return null }
        val disp = offset(learnLat, learnLon, lat, lon).third
        val straight = learnWalked > 0.0 && (disp / learnWalked) >= LEARN_STRAIGHT
        if (learnSteps >= LEARN_STEPS && disp >= LEARN_MIN_M && straight) {
            val per = (disp / learnSteps).coerceIn(STRIDE_MIN_M, STRIDE_MAX_M)
            strideM = if (strideLearned) {
                (strideM * 0.7 + per * 0.3).coerceIn(STRIDE_MIN_M, STRIDE_MAX_M)
            } else per
            strideLearned = true
            openLearn(lat, lon)
            return strideM
        }
        // After more than 40 m of winding walk, the window restarts at this fix.
        if (learnWalked > 40.0 && !straight) openLearn(lat, lon)
        return null
    }

    /**
     * Returns whether the step moved the track. No step is counted while flat-held, turning faster
     * than 25°/s, or on the first step after a heading change of more than 45°; that step only
     * resets the reference heading.
     */
    fun step(nowMs: Long = 0L): Boolean {
        if (!haveHeading || holdFlat) return false
        if (turnRate > TURN_RATE_DPS) return false
        if (haveStepHeading && angleDiff(headingDeg, stepHeading) > TURN_DEG) {
            stepHeading = headingDeg; haveStepHeading = true
            return false
        }
        stepHeading = headingDeg; haveStepHeading = true
        val rad = Math.toRadians(headingDeg)
        val s = strideM
        north += cos(rad) * s
        east += sin(rad) * s
        walkedM += s
        if (learnOpen) { learnSteps++; learnWalked += s }
        return true
    }

    /**
     * The two arguments are read as latitude and longitude in the synthetic local frame; their
     * meter offset from that origin is reapplied at the attach anchor. Returns null until the
     * track is placed.
     */
    fun fromLocal(east: Double, north: Double): Pair<Double, Double>? {
        if (attachGen == 0) return null
        return shift(attachAnchorLat, attachAnchorLon, east, north)
    }

    fun session(): Int = session
    fun attachGen(): Int = attachGen
    fun hearGen(): Int = hearGen

    /**
     * Levels that HuntHeat rejects are dropped. A reading within 1.5 m of the last one can only
     * strengthen that last reading.
     */
    fun note(rssi: Int, at: Long) {
        if (HuntHeat.level(rssi) == null) return
        val (lat, lon) = display()
        val last = hears.lastOrNull()
        if (last != null && Geo.meters(last.lat, last.lon, lat, lon) < 1.5) {
            raiseLast(rssi, at)
            return
        }
        if (hears.size >= 1200) hears.removeAt(0)
        hears.add(Hear(east = east, north = north, rssi = rssi, at = at, lat = lat, lon = lon, frozen = placed))
        hearGen++
    }

    /**
     * Never adds a reading; it only strengthens the last one when the walker is still within 1.5 m
     * of it.
     */
    fun raiseHere(rssi: Int, at: Long): Boolean {
        if (HuntHeat.level(rssi) == null) return false
        val last = hears.lastOrNull() ?: return false
        val (lat, lon) = display()
        if (Geo.meters(last.lat, last.lon, lat, lon) >= 1.5) return false
        return raiseLast(rssi, at)
    }

    private fun raiseLast(rssi: Int, at: Long): Boolean {
        val last = hears.last()
        // The new value must be at least 3 higher: over -70, -68 is rejected and -67 is accepted.
        if (rssi < last.rssi + 3.0) return false
        hears[hears.lastIndex] = last.copy(rssi = rssi, at = at)
        hearGen++
        return true
    }

    /**
     * Frozen readings keep their stored coordinates. Other readings are projected from the attach
     * anchor once placed, or from the synthetic origin before that.
     */
    fun marks(): List<GpsSample> =
        hears.map { h ->
            when {
                h.frozen -> GpsSample(h.at, h.lat, h.lon, h.rssi)
                placed -> {
                    val (la, lo) = project(attachAnchorLat, attachAnchorLon, h.east, h.north)
                    GpsSample(h.at, la, lo, h.rssi)
                }
                else -> {
                    val (la, lo) = project(LOCAL_LAT, LOCAL_LON, h.east, h.north)
                    GpsSample(h.at, la, lo, h.rssi)
                }
            }
        }

    /**
     * Ignored once placed. Only samples inside the local picture are kept, with their offsets
     * recovered from the synthetic origin; they are added after any existing readings.
     */
    fun resumePlain(saved: HuntPlain, samples: List<GpsSample>) {
        if (placed) return
        east = saved.east
        north = saved.north
        walkedM = saved.walkedM.coerceAtLeast(0.0)
        for (s in samples) {
            if (!PayloadLocation.validCoord(s.lat, s.lon)) continue
            if (!localPicture(s.lat, s.lon)) continue
            val off = offset(LOCAL_LAT, LOCAL_LON, s.lat, s.lon)
            hears.add(Hear(east = off.first, north = off.second, rssi = s.rssi, at = s.at, lat = s.lat, lon = s.lon, frozen = false))
        }
        if (hears.isNotEmpty()) hearGen++
    }

    /**
     * Bumping session and hearGen lets holders of older values see the reset. Stride length and
     * its learned flag are kept.
     */
    fun clear() {
        session++
        hearGen++
        placed = false
        haveCandidate = false
        candidateAt = Long.MIN_VALUE
        snapped = false
        haveLastGameSample = false
        attachGen = 0
        east = 0.0; north = 0.0
        walkedM = 0.0
        haveHeading = false; headingDeg = 0.0
        haveTrusted = false
        haveGame = false; haveOffset = false; usingGame = false
        rateAt = Long.MIN_VALUE; turnRate = 0.0
        haveStepHeading = false; stepHeading = 0.0
        tiltSince = Long.MIN_VALUE; holdFlat = false
        learnOpen = false; learnSteps = 0; learnWalked = 0.0
        hears.clear()
    }

    /**
     * Flat-earth projection. The 0.2 floor on the cosine caps longitude stretching at five times
     * near the poles.
     */
    private fun project(lat: Double, lon: Double, east: Double, north: Double): Pair<Double, Double> {
        val days = north / M_LAT
        val cos = cos(Math.toRadians(lat)).coerceAtLeast(0.2)
        return (lat + days) to (lon + east / (M_LON * cos))
    }

    /**
     * The inverse of project(), using the cosine at lat0, and returning east, north and their
     * straight-line distance.
     */
    private fun offset(lat0: Double, lon0: Double, lat: Double, lon: Double): Triple<Double, Double, Double> {
        val cos = cos(Math.toRadians(lat0)).coerceAtLeast(0.2)
        val north = (lat - lat0) * M_LAT
        val east = (lon - lon0) * M_LON * cos
        return Triple(east, north, hypot(east, north))
    }

    private fun shift(lat0: Double, lon0: Double, east: Double, north: Double): Pair<Double, Double> {
        val off = offset(LOCAL_LAT, LOCAL_LON, east, north)
        return project(lat0, lon0, off.first, off.second)
    }

    /**
     * Smallest angle between two headings, from 0 to 180; 350° and 10° give 20°.
     */
    private fun angleDiff(a: Double, b: Double): Double {
        val d = norm(a - b)
        return if (d > 180.0) 360.0 - d else d
    }

    /**
     * Maps any angle into [0, 360), so -30 becomes 330.
     */
    private fun norm(a: Double): Double = ((a % 360.0) + 360.0) % 360.0

    companion object {
        const val STRIDE_M = 0.72
        const val STRIDE_MIN_M = 0.5
        const val STRIDE_MAX_M = 0.9
        const val TURN_DEG = 45.0
        const val TURN_RATE_DPS = 25.0
        const val TILT_MAX_DEG = 35.0
        const val TILT_HOLD_MS = 2500L
        const val MAG_MIN_UT = 25.0
        const val MAG_MAX_UT = 65.0
        const val GAME_STILL_DEG = 8.0
        private const val RATE_WINDOW_MS = 250L
        const val AGREE_M = 8.0
        const val AGREE_MIN_MS = 400L
        const val AGREE_MAX_MS = 8000L
        const val NUDGE_ACC_M = 8.0
        const val UNCERTAINTY_FLOOR_M = 4.0
        const val UNCERTAINTY_RATE = 0.03
        const val RECENTER_M = 20.0
        private const val LOCAL_PICTURE_M = 100_000.0
        const val REJOIN_DEG = 20.0

        const val LEARN_ACC_M = 8.0
        const val LEARN_STEPS = 8
        const val LEARN_MIN_M = 8.0
        const val LEARN_STRAIGHT = 0.85

        const val STEP_SILENT_MS = 2000L

        /**
         * Synthetic origin for the unplaced local picture.
         */
        private const val LOCAL_LAT = 1.0
        private const val LOCAL_LON = 1.0
        /**
         * Meters per degree of latitude, and of longitude before the cosine factor, as project()
         * and offset() use them.
         */
        private const val M_LAT = 110540.0
        private const val M_LON = 111320.0

    }
}
