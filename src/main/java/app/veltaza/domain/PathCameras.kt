/*
 * Counts cameras near a GPS path and ranks each one by whether the path came within FOV_M of it
 * and whether one of its facings points at the closest approach. The path is thinned to points
 * STEP_M apart, and each point's neighbourhood comes from the caller's near lookup. The best rank
 * for each camera key and row is kept in a HashMap, which finish turns into per-row counts and a
 * key-sorted camera list. extend works step by step: hits up to the last settled point are
 * committed and seeded back on the next call, while the trailing point feeds only a live view.
 */
package app.veltaza.domain

import kotlin.math.cos
import kotlin.math.hypot

object PathCameras {
    // Ranks of a camera seen along the path; a higher rank wins for the same camera.
    private const val AWAY = 0
    private const val NEAR = 1
    private const val FACING = 2
    /**
     * Minimum spacing between kept points, and the step that settles a point in extend.
     */
    private const val STEP_M = 40.0
    /**
     * Largest distance from a path segment at which a camera counts; text also prints it as whole
     * meters.
     */
    private const val FOV_M = 150.0

    // Lookup radius around each point, a little beyond the reporting distance.
    private val searchM = FOV_M + 20.0

    /**
     * finish uses each ordinal to index its count arrays, so the order of the entries is the order
     * of the report rows.
     */
    enum class Row(val labelKey: String) {
        FLOCK("ui.cameras.kind.flock"),
        PLATE("ui.cameras.kind.plate"),
        SPEED("ui.cameras.kind.speed"),
        RED("ui.cameras.kind.red"),
        CAMERA("ui.cameras.kind.other"),
    }

    /**
     * facing counts FACING hits and near counts NEAR hits; AWAY hits appear in neither.
     */
    data class Count(val labelKey: String, val facing: Int, val near: Int)

    data class Report(
        val plates: Boolean,
        val others: Boolean,
        val near: (Double, Double, Double) -> List<FlockCamera>,
    )

    /**
     * When pathReady is false, counts and cameras are empty and text reports that there is no
     * path.
     */
    data class Tally(
        val plates: Boolean,
        val others: Boolean,
        val pathReady: Boolean,
        val counts: List<Count>,
        val cameras: List<FlockCamera> = emptyList(),
    )

    data class Hit(val rank: Int, val camera: FlockCamera)
    /**
     * kept is the last settled point, to be passed back as the next sample; committed excludes the
     * trailing point's hits and cameras includes them.
     */
    data class Fold(val kept: GpsSample?, val committed: List<FlockCamera>, val cameras: List<FlockCamera>)

    /**
     * GUNSHOT sensors are dropped whatever the toggles are.
     */
    fun forMap(cameras: List<FlockCamera>, plates: Boolean, others: Boolean): List<FlockCamera> {
        if (!plates && !others) return emptyList()
        return cameras.filter {
            when (it.kind) {
                SensorKind.PLATE -> plates
                SensorKind.GUNSHOT -> false
                else -> others
            }
        }
    }

    fun tally(
        path: List<GpsSample>,
        plates: Boolean,
        others: Boolean,
        near: (Double, Double, Double) -> List<FlockCamera>,
    ): Tally {
        val points = keptPoints(path)
        if (points.isEmpty()) return Tally(plates, others, false, emptyList())
        val seen = HashMap<Seen, Hit>()
        absorb(points, 0, points.lastIndex, seen, near)
        return finish(plates, others, seen)
    }

    /**
     * The map key pairs the camera key with its row, so rank competition happens only within one
     * camera in one row.
     */
    data class Seen(val key: Long, val row: Row)

    /**
     * Saved cameras get NEAR without facings and FACING with them, because AWAY hits are never
     * saved.
     */
    fun fromSaved(saved: List<FlockCamera>, plates: Boolean, others: Boolean, pathReady: Boolean): Tally {
        if (!pathReady) return Tally(plates, others, false, emptyList())
        val seen = HashMap<Seen, Hit>()
        seed(seen, saved)
        return finish(plates, others, seen)
    }

    fun shownInReport(tally: Tally, plates: Boolean, others: Boolean): Tally? {
        if (!plates && !others) return null
        val counts = tally.counts.filter {
            when (it.labelKey) {
                Row.FLOCK.labelKey, Row.PLATE.labelKey -> plates
                else -> others
            }
        }
        val cameras = tally.cameras.filter {
            when (it.kind) {
                SensorKind.PLATE -> plates
                SensorKind.GUNSHOT -> false
                else -> others
            }
        }
        // A list the user left out of the report is marked true, so text prints no missing-list
        // line for it; an included list keeps the tally's own flag.
        return tally.copy(
            plates = if (plates) tally.plates else true,
            others = if (others) tally.others else true,
            counts = counts,
            cameras = cameras,
        )
    }

    fun shownOnPath(tally: Tally, showPlates: Boolean, showOthers: Boolean): Tally? {
        // A list is shown only if the tally had it and the toggle is on; a false flag here makes
        // text print that list's missing line.
        val plates = tally.plates && showPlates
        val others = tally.others && showOthers
        if (!plates && !others) return null
        val counts = tally.counts.filter {
            when (it.labelKey) {
                Row.FLOCK.labelKey, Row.PLATE.labelKey -> plates
                else -> others
            }
        }
        val cameras = tally.cameras.filter {
            when (it.kind) {
                SensorKind.PLATE -> plates
                SensorKind.GUNSHOT -> false
                else -> others
            }
        }
        return tally.copy(plates = plates, others = others, counts = counts, cameras = cameras)
    }

    // Cameras up to the last settled point are committed; the trailing point only feeds the live view.
    fun extend(
        sample: GpsSample?,
        points: List<GpsSample>,
        committed: List<FlockCamera>,
        near: (Double, Double, Double) -> List<FlockCamera>,
    ): Fold {
        // The carried-over sample is put in front so the first new point gets a segment back to
        // it; sameFix stops a duplicate when points already begins with it.
        val path = if (sample == null || points.isEmpty() || sameFix(points.first(), sample)) points else listOf(sample) + points
        val kept = keptPoints(path)
        // With no valid points, the committed cameras serve as both views and the sample is
        // carried over unchanged.
        if (kept.isEmpty()) return committed.sortedBy { it.key }.let { Fold(sample, it, it) }
        val safe = lastFrozenIndex(kept)
        val settled = HashMap<Seen, Hit>()
        seed(settled, committed)
        // Index 0 is treated as the carried-over sample, whose hits are already among the
        // committed cameras.
        val from = if (sample != null) 1 else 0
        if (from <= safe) absorb(kept, from, safe, settled, near)
        val committedView = camerasOf(settled)
        // A copy, so hits from the trailing point never enter the committed map.
        val view = HashMap(settled)
        if (safe < kept.lastIndex) absorb(kept, kept.lastIndex, kept.lastIndex, view, near)
        // kept[safe] becomes the sample for the next extend call.
        return Fold(kept[safe], committedView, camerasOf(view))
    }

    private fun seed(seen: HashMap<Seen, Hit>, cameras: List<FlockCamera>) {
        for (camera in cameras) {
            val row = rowOf(camera) ?: continue
            val rank = if (camera.facings.isEmpty()) NEAR else FACING
            val key = Seen(camera.key, row)
            val hit = seen[key]
            // A higher rank replaces an existing hit; on a tie the first hit is kept.
            if (hit == null || rank > hit.rank) seen[key] = Hit(rank, camera)
        }
    }

    private fun absorb(
        kept: List<GpsSample>,
        from: Int,
        to: Int,
        seen: HashMap<Seen, Hit>,
        near: (Double, Double, Double) -> List<FlockCamera>,
    ) {
        var index = from
        while (index <= to) {
            val point = kept[index]
            // The first point has no predecessor, so its segment is zero length and approach
            // measures straight from the point.
            val prev = kept.getOrElse(index - 1) { point }
            for (camera in near(point.lat, point.lon, searchM)) {
                val row = rowOf(camera) ?: continue
                val hit = approach(prev.lat, prev.lon, point.lat, point.lon, camera.lat, camera.lon)
                if (hit.meters > FOV_M) continue
                // AWAY is still stored, but finish and camerasOf ignore it, and any later NEAR or
                // FACING hit replaces it.
                val rank = when {
                    camera.facings.isEmpty() -> NEAR
                    looking(camera, hit.lat, hit.lon) -> FACING
                    else -> AWAY
                }
                val key = Seen(camera.key, row)
                val existing = seen[key]
                if (existing == null || rank > existing.rank) seen[key] = Hit(rank, camera)
            }
            index++
        }
    }

    private fun rowOf(camera: FlockCamera): Row? = when (camera.kind) {
        SensorKind.PLATE -> if (camera.flock) Row.FLOCK else Row.PLATE
        SensorKind.SPEED -> Row.SPEED
        SensorKind.RED -> Row.RED
        SensorKind.CAMERA -> Row.CAMERA
        SensorKind.GUNSHOT -> null
    }

    // Last index reached by stepping at least STEP_M from the previously reached point.
    private fun lastFrozenIndex(kept: List<GpsSample>): Int {
        var safe = 0
        var index = 1
        while (index < kept.size) {
            // Each point is measured from the last reached point, not from its neighbour. For kept
            // points at 0, 45 and 90 m plus an end 10 m further on, safe moves to 1 and then 2,
            // and the short last step is left unsettled.
            if (Geo.meters(kept[safe].lat, kept[safe].lon, kept[index].lat, kept[index].lon) >= STEP_M) safe = index
            index++
        }
        return safe
    }

    /**
     * Requires exact equality of time and coordinates.
     */
    private fun sameFix(a: GpsSample, b: GpsSample): Boolean = a.at == b.at && a.lat == b.lat && a.lon == b.lon

    private fun finish(plates: Boolean, others: Boolean, seen: Map<Seen, Hit>): Tally {
        val facing = IntArray(Row.entries.size)
        val near = IntArray(Row.entries.size)
        // AWAY ranks match neither branch and are not counted.
        for ((key, hit) in seen) when (hit.rank) {
            FACING -> facing[key.row.ordinal] += 1
            NEAR -> near[key.row.ordinal] += 1
        }
        return Tally(plates, others, true, countsOf(facing, near), camerasOf(seen))
    }

    private fun countsOf(facing: IntArray, near: IntArray): List<Count> =
        Row.entries.mapNotNull { row ->
            val toward = facing[row.ordinal]
            val side = near[row.ordinal]
            // Rows with no hits are left out, so an empty list leads text to its none-along
            // message.
            if (toward == 0 && side == 0) null else Count(row.labelKey, toward, side)
        }

    private fun camerasOf(seen: Map<Seen, Hit>): List<FlockCamera> =
        seen.values.filter { hit -> hit.rank == FACING || hit.rank == NEAR }.mapTo(ArrayList()) { hit -> hit.camera }.apply {
            if (size > 1) sortBy { camera -> camera.key }
        }

    fun text(tally: Tally): String {
        // A missing list is checked before a missing path, so with both lists off the path state
        // is never reported.
        if (!tally.plates && !tally.others) return LanguageText.text("ui.cameras.lists.missing")
        if (!tally.pathReady) return LanguageText.text("ui.cameras.no.path")
        val out = StringBuilder()
        out.appendLine(LanguageText.text("ui.cameras.within", mapOf("meters" to FOV_M.toInt().toString())))
        if (!tally.plates) out.appendLine().appendLine(LanguageText.text("ui.cameras.plates.missing"))
        if (!tally.others) out.appendLine().appendLine(LanguageText.text("ui.cameras.other.missing"))
        if (tally.counts.isEmpty()) out.appendLine().append(LanguageText.text("ui.cameras.none.along"))
        else tally.counts.forEach { count ->
            out.appendLine()
            out.appendLine(LanguageText.text(count.labelKey))
            out.appendLine("  " + LanguageText.text("ui.cameras.facing.count", mapOf("count" to count.facing.toString())))
            out.appendLine("  " + LanguageText.text("ui.cameras.near.count", mapOf("count" to count.near.toString())))
        }
        // Removes the newline left after the last row.
        return out.toString().trimEnd()
    }

    // Valid points thinned to at least STEP_M apart, always keeping the first and, if distinct, the last.
    private fun keptPoints(path: List<GpsSample>): List<GpsSample> {
        // Points with invalid coordinates are dropped before thinning, so they never become
        // segment ends.
        val live = path.filter { PayloadLocation.validCoord(it.lat, it.lon) }
        if (live.isEmpty()) return emptyList()
        val kept = ArrayList<GpsSample>()
        var safe = live.first()
        kept += safe
        for (point in live.drop(1)) {
            if (Geo.meters(safe.lat, safe.lon, point.lat, point.lon) >= STEP_M) {
                safe = point
                kept += safe
            }
        }
        val end = live.last()
        // The end is compared by identity first; it is added only if it lies more than 0.5 m from
        // the last kept point.
        if (kept.last() !== end && Geo.meters(kept.last().lat, kept.last().lon, end.lat, end.lon) > 0.5) kept += end
        return kept
    }

    private data class Approach(val meters: Double, val lat: Double, val lon: Double)

    // Closest point to c on segment a-b, using a flat local projection in meters.
    private fun approach(aLat: Double, aLon: Double, bLat: Double, bLon: Double, cLat: Double, cLon: Double): Approach {
        /**
         * At latitude 60, cos is 0.5, so one degree of longitude is 55,660 m; the 0.2 floor keeps
         * this scale from collapsing near the poles.
         */
        val metersPerLon = 111_320.0 * cos(Math.toRadians(aLat)).coerceAtLeast(0.2)
        val abx = (bLon - aLon) * metersPerLon
        val aby = (bLat - aLat) * 111_320.0
        val apx = (cLon - aLon) * metersPerLon
        val apy = (cLat - aLat) * 111_320.0
        val len2 = abx * abx + aby * aby
        /**
         * t is c's projection onto a-b as a fraction of its length, clamped to the segment. For
         * a=(0,0), b 100 m east and c 40 m east and 30 m north, t is 0.4, so the closest point is
         * 40 m east and the distance is 30 m. Segments shorter than 1 m² squared length use a
         * itself.
         */
        val t = if (len2 < 1.0) 0.0 else ((apx * abx + apy * aby) / len2).coerceIn(0.0, 1.0)
        val mx = abx * t
        val my = aby * t
        return Approach(
            meters = hypot(apx - mx, apy - my),
            lat = aLat + my / 111_320.0,
            lon = aLon + mx / metersPerLon,
        )
    }

    private fun looking(camera: FlockCamera, lat: Double, lon: Double): Boolean {
        val bearing = Geo.bearingDegrees(camera.lat, camera.lon, lat, lon)
        // True when any facing is within 60 degrees of the bearing from the camera to the closest
        // point on the path.
        return camera.facings.any { FlockApproach.delta(it.toDouble(), bearing) <= 60.0 }
    }
}
