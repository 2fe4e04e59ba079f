/*
 * Keeps a sorted, column-per-field snapshot of cameras and answers two kinds of query against it:
 * exact radius lookups and viewport marker lists. Snap.build sorts the cameras by latitude and
 * precomputes per-kind grid cells. Viewport queries binary search a latitude slice and then either
 * scan longitudes or, when the slice is too large, read the precomputed cells. Projected marks can
 * then be merged into screen buckets by pack. Every swap of the snapshot bumps revision, which
 * CameraGather objects compare against to decide whether they are stale.
 */
package app.veltaza.domain

import kotlin.math.cos
import kotlin.math.floor

/**
 * In-memory index over the camera set. Cameras are stored as packed arrays sorted by latitude so each candidate is a
 * binary search away; spatial queries ([near], [marks]) slice a latitude band, then filter longitude.
 * The snapshot is swapped wholesale by [replace], so readers never lock.
 *
 * Past [SLICE_CAP] cameras in a latitude slice, draw-only queries switch to pre-aggregated cells of [CELL_DEG] degrees,
 * one per kind.
 */
class FlockIndex {

    /**
     * A query reads this reference once and then works only on that Snap, so a concurrent swap
     * never mixes two data sets in one result.
     */
    @Volatile
    private var snap: Snap = Snap.EMPTY

    @Volatile
    var loaded: Boolean = false
        private set

    /** Bumps on every swap. Caches keyed on it invalidate themselves when the data beneath them changes. */
    @Volatile
    var revision: Int = 0
        private set

    /**
     * The new snapshot is assigned before loaded and revision change, so a reader that sees the
     * new revision also sees the new data.
     */
    fun replace(cameras: List<FlockCamera>) {
        snap = Snap.build(cameras)
        loaded = true
        revision++
    }

    /** Discard the snapshot entirely. */
    fun clear() {
        snap = Snap.EMPTY
        loaded = false
        revision++
    }

    /** Loaded, but with no mapped cameras. */
    fun markMissing() {
        snap = Snap.EMPTY
        loaded = true
        revision++
    }

    /** True once loaded with at least one camera. */
    fun hasCameras(): Boolean = loaded && snap.lats.isNotEmpty()

    /**
     * Map markers for the viewport: culled to what [project] places [inside] the drawable area, and packed per kind
     * when there are more than the draw budget.
     */
    fun marks(
        minLat: Double, maxLat: Double, minLon: Double, maxLon: Double,
        project: (Double, Double) -> Pair<Number, Number>,
        inside: (Float, Float) -> Boolean,
    ): List<FlockMark> =
        pack(snap.indexed(minLat, maxLat, minLon, maxLon).marks, project, inside)

    /**
     * Cached viewport pass. [gather] is reused while it has the current revision and mode and covers the bounds;
     * otherwise the bounds are padded by half their span (at least one cell) unless that would change the wide mode.
     */
    internal fun gatherFor(gather: CameraGather?, minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): CameraGather {
        // Wide mode is decided on the unpadded bounds, and any padding below is kept only if it
        // leaves that decision the same.
        val rev = revision
        val s = snap
        val wide = s.wide(minLat, maxLat)
        if (gather != null && gather.revision == rev && gather.cells == wide &&
            gather.covers(minLat, maxLat, minLon, maxLon)
        ) return gather
        var fromLat = minLat
        var toLat = maxLat
        var fromLon = minLon
        var toLon = maxLon
        // Padding applies only when the longitude range does not wrap. A wrapped range (minLon >
        // maxLon) is gathered exactly as given.
        if (minLon <= maxLon) {
            // Example: a viewport of 40.00..40.10 latitude gets a pad of 0.05, giving
            // 39.95..40.15. A 0.01-degree span would still be padded by CELL_DEG, which is 0.02.
            val padLat = ((maxLat - minLat) * 0.5).coerceAtLeast(CELL_DEG)
            val padLon = ((maxLon - minLon) * 0.5).coerceAtLeast(CELL_DEG)
            val paddedMin = minLat - padLat
            val paddedMax = maxLat + padLat
            if (s.wide(paddedMin, paddedMax) == wide) {
                fromLat = paddedMin
                toLat = paddedMax
                fromLon = minLon - padLon
                toLon = maxLon + padLon
            }
        }
        val indexed = s.indexed(fromLat, toLat, fromLon, toLon)
        return CameraGather(rev, indexed.cells, fromLat, toLat, fromLon, toLon, indexed.marks, indexed.band, indexed.col)
    }

    /**
     * Exact camera matches within [meters]. It intentionally avoids the aggregate cells used by wide views.
     */
    fun near(lat: Double, lon: Double, meters: Double): List<FlockCamera> = snap.near(lat, lon, meters)

    /**
     * One aggregate cell of a wide view: a single camera when alone, otherwise a count-weighted anchor.
     *
     * [band] and [col] are the cell's grid coordinates (band = floor(lat / CELL_DEG), col = floor(lon / CELL_DEG)).
     */
    data class Cell(
        val band: Int,
        val col: Int,
        val mark: FlockMark,
    )

    /** Accumulates the cameras of one cell and kind; [seal] turns it into a [Cell]. */
    class CellAcc(val band: Int, val col: Int, val kind: SensorKind) {
        // Counts cameras of a single kind in a single cell. lat and lon hold plain sums, and seal
        // divides them by this count.
        var count = 0
        var lat = 0.0
        var lon = 0.0
        var flock = false
        var facings: List<Int> = emptyList()

        fun add(cam: FlockCamera) {
            // Facings and the flock flag come from the first camera only. seal keeps them only
            // when that camera stays alone.
            if (count == 0) {
                facings = cam.facings
                flock = cam.flock
            }
            count++
            lat += cam.lat
            lon += cam.lon
        }

        fun seal(): Cell {
            // The count is floored at 1 so that an accumulator with nothing added divides by 1
            // rather than by zero.
            val n = count.coerceAtLeast(1)
            val single = count == 1
            return Cell(
                band, col,
                FlockMark(lat / n, lon / n, count, if (single) facings else emptyList(), single && flock, kind),
            )
        }
    }

    /** Result of viewport culling: the marks plus, for aggregate cells, their grid coordinates. */
    class IndexedMarks(
        val cells: Boolean,
        val marks: List<FlockMark>,
        val band: IntArray,
        val col: IntArray,
    ) {
        companion object {
            /**
             * A shared empty result for the per-camera path (cells = false). It is used when
             * nothing lies in the latitude slice.
             */
            val NONE = IndexedMarks(false, emptyList(), IntArray(0), IntArray(0))
        }
    }

    /**
     * Immutable columnar snapshot. [lats] sorted ascending; [indexed] slices by binary search then scans longitudes.
     * Wide slices use [cells], sorted by band so [bands] can be binary searched.
     */
    class Snap(
        val lats: DoubleArray,
        val lons: DoubleArray,
        val keys: LongArray,
        val facings: Array<List<Int>>,
        val brands: Array<String>,
        val flocks: BooleanArray,
        val kinds: ByteArray,
        val editedSecs: LongArray,
        val checkedDays: IntArray,
        val operators: Array<String>,
        val mounts: Array<String>,
        val zones: Array<String>,
        val cells: Array<Cell>,
        val bands: IntArray,
    ) {
        /** Marks inside the bounds; aggregate cells when the latitude slice holds more than [SLICE_CAP] cameras. */
        fun indexed(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): IndexedMarks {
            // The slice runs from lower (first latitude >= minLat) to upper (first latitude >
            // maxLat), so both bounds are inclusive.
            if (lats.isEmpty()) return IndexedMarks.NONE
            val fromLat = lower(lats, minLat)
            val toLat = upper(lats, maxLat)
            if (toLat <= fromLat) return IndexedMarks.NONE
            val band = toLat - fromLat
            // The choice depends only on how many cameras are in the latitude slice, not in the
            // longitude range. Example: 8001 cameras in the slice switch to cells even if only ten
            // of them pass the longitude test.
            return if (band > SLICE_CAP) cellsIndexed(minLat, maxLat, minLon, maxLon) else {
                val out = ArrayList<FlockMark>(band)
                for (i in fromLat until toLat) {
                    if (!lonIn(lons[i], minLon, maxLon)) continue
                    // The kind is stored as its ordinal byte, so it maps back through
                    // SensorKind.entries in declaration order.
                    out += FlockMark(lats[i], lons[i], 1, facings[i], flocks[i], SensorKind.entries[kinds[i].toInt()])
                }
                IndexedMarks(false, out, IntArray(0), IntArray(0))
            }
        }

        /** Exact camera lookup around [lat]/[lon] without touching the wide-view cell index. */
        fun near(lat: Double, lon: Double, meters: Double): List<FlockCamera> {
            // Non-finite coordinates or a non-positive radius return nothing, before any box
            // arithmetic.
            if (lats.isEmpty() || lat.isInfinite() || lat.isNaN() || lon.isInfinite() || lon.isNaN() || meters <= 0.0) return emptyList()
            // 111,320 is used as metres per degree for the box half-size. Example: 100 m gives
            // about 0.000898 degrees of latitude.
            val dLat = meters / 111_320.0
            // The longitude half-width widens by 1/cos(lat), with the cosine floored at 0.2 so the
            // box is at most five times wider than it is tall near the poles. Example: 100 m at
            // latitude 60 gives about 0.0018 degrees.
            val dLon = meters / (cos(Math.toRadians(lat)).coerceAtLeast(0.2) * 111_320.0)
            val fromLat = lower(lats, lat - dLat)
            val toLat = upper(lats, lat + dLat)
            val out = ArrayList<FlockCamera>()
            for (i in fromLat until toLat) {
                val camLon = lons[i]
                // The box only prefilters. The exact Geo.meters distance on the next lines decides
                // inclusion.
                if (camLon < lon - dLon || camLon > lon + dLon) continue
                val dist = Geo.meters(lat, lon, lats[i], camLon)
                // A full FlockCamera is rebuilt from the columns at index i, because the snapshot
                // does not keep the original objects.
                if (dist <= meters) out += FlockCamera(
                    keys[i], lats[i], lons[i], facings[i], brands[i], flocks[i],
                    SensorKind.entries[kinds[i].toInt()], editedSecs[i], checkedDays[i], operators[i], mounts[i], zones[i],
                )
            }
            return out
        }

        private fun cellsIndexed(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double): IndexedMarks {
            if (cells.isEmpty()) return IndexedMarks(true, emptyList(), IntArray(0), IntArray(0))
            // Bounds are turned into grid indexes the same way build assigns cells. Example:
            // latitude 40.05 / 0.02 = 2002.5, which floors to band 2002.
            val fromBand = floor(minLat / CELL_DEG).toInt()
            val toBand = floor(maxLat / CELL_DEG).toInt()
            val minCol = floor(minLon / CELL_DEG).toInt()
            val maxCol = floor(maxLon / CELL_DEG).toInt()
            // bands mirrors cells and is sorted, so this slice holds every cell whose band lies
            // within fromBand..toBand inclusive.
            val from = lowerInt(bands, fromBand)
            val to = upperInt(bands, toBand)
            val out = ArrayList<FlockMark>()
            val band = ArrayList<Int>()
            val col = ArrayList<Int>()
            for (i in from until to) {
                val cell = cells[i]
                // Longitude is filtered per column, using the wrap-aware test so that wrapped
                // bounds still match.
                if (!colHits(cell.col, minLon, maxLon, minCol, maxCol)) continue
                out += cell.mark
                band += cell.band
                col += cell.col
            }
            return IndexedMarks(true, out, band.toIntArray(), col.toIntArray())
        }

        /** True when the latitude slice holds more than [SLICE_CAP] cameras, so [indexed] hands out aggregate cells. */
        fun wide(minLat: Double, maxLat: Double): Boolean {
            if (lats.isEmpty()) return false
            val from = lower(lats, minLat)
            // This is the same count that indexed compares against SLICE_CAP, so callers can
            // predict which path indexed will take.
            return upper(lats, maxLat) - from > SLICE_CAP
        }

        companion object {
            /**
             * Shares one immutable empty instance for both clear and markMissing.
             */
            val EMPTY = Snap(
                DoubleArray(0), DoubleArray(0), LongArray(0),
                emptyArray(), emptyArray(), BooleanArray(0), ByteArray(0), LongArray(0), IntArray(0), emptyArray(), emptyArray(), emptyArray(),
                emptyArray(), IntArray(0),
            )

            fun build(cameras: List<FlockCamera>): Snap {
                if (cameras.isEmpty()) return EMPTY
                // Sorting by latitude is what the binary searches rely on. Longitude and key only
                // break ties, so that equal latitudes always land in the same order.
                val es = cameras.sortedWith(compareBy({ it.lat }, { it.lon }, { it.key }))
                val n = es.size
                val lats = DoubleArray(n) { es[it].lat }
                val lons = DoubleArray(n) { es[it].lon }
                val keys = LongArray(n) { es[it].key }
                val facings = Array(n) { es[it].facings }
                val brands = Array(n) { es[it].brand }
                val flocks = BooleanArray(n) { es[it].flock }
                // The kind is stored as its ordinal. This assumes SensorKind has at most 127
                // entries to fit a positive byte.
                val kinds = ByteArray(n) { es[it].kind.ordinal.toByte() }
                val editedSecs = LongArray(n) { es[it].editedSec }
                val checkedDays = IntArray(n) { es[it].checkedDay }
                val operators = Array(n) { es[it].operatorName }
                val mounts = Array(n) { es[it].mount }
                val zones = Array(n) { es[it].zone }
                // Each map entry is one accumulator per (band, col, kind), so cameras of different
                // kinds in the same cell stay apart.
                val acc = HashMap<Long, CellAcc>()
                for (i in es.indices) {
                    val e = es[i]
                    val band = floor(e.lat / CELL_DEG).toInt()
                    val col = floor(e.lon / CELL_DEG).toInt()
                    acc.getOrPut(cellId(band, col, e.kind.ordinal)) { CellAcc(band, col, e.kind) }.add(es[i])
                }
                // Sealed cells are ordered by band only. Within a band their order comes from the
                // HashMap, and cellsIndexed does not depend on it.
                val built = acc.values.map { it.seal() }.sortedBy { it.band }.toTypedArray()
                return Snap(
                    lats, lons, keys, facings, brands, flocks, kinds, editedSecs, checkedDays, operators, mounts, zones, built,
                    IntArray(built.size) { built[it].band },
                )
            }
        }
    }

    companion object {
        /** Marks drawn individually before a kind is packed into screen buckets. */
        private const val MARK_BUDGET = 250

        /** Latitude slice size above which viewport queries use aggregate cells. */
        const val SLICE_CAP = 8000

        /** Aggregate-mark cell size in degrees (latitude band and longitude column). */
        const val CELL_DEG = 0.02

        /** Flat composite cell id. Kind lives in high bits, band in the middle, col in low bits. */
        internal fun cellId(band: Int, col: Int, kind: Int): Long =
            (kind.toLong() shl 40) or ((band.toLong() and 0xFFFFFL) shl 20) or (col.toLong() and 0xFFFFFL)

        /** Draw-bounds culling: exact points for small sets, per-kind bucket packing for large ones. */
        internal fun pack(
            raw: List<FlockMark>,
            project: (Double, Double) -> Pair<Number, Number>,
            inside: (Float, Float) -> Boolean,
        ): List<FlockMark> {
            // Keeps marks whose projection is finite and passes inside. Dropping NaN or infinite
            // projections keeps points off-screen or behind the projection out of the drawn set.
            if (raw.isEmpty()) return emptyList()
            // Below the overall budget, no grouping happens and every visible mark is returned
            // individually.
            if (raw.size <= MARK_BUDGET) {
                return raw.filterTo(ArrayList()) { mark ->
                    val (x, y) = project(mark.lat, mark.lon)
                    val dx = x.toFloat(); val dy = y.toFloat()
                    !dx.isInfinite() && !dx.isNaN() && !dy.isInfinite() && !dy.isNaN() && inside(dx, dy)
                }
            }
            // Pack per kind so different hardware stays visually distinct.
            val out = ArrayList<FlockMark>()
            // groupBy keeps kinds in the order they first appear. Each kind is judged against the
            // budget on its own, so a small kind is never merged because another kind is large.
            for ((_, group) in raw.groupBy { it.kind }) {
                if (group.size <= MARK_BUDGET) {
                    out += group.filter { mark ->
                        val (x, y) = project(mark.lat, mark.lon)
                        val dx = x.toFloat(); val dy = y.toFloat()
                        !dx.isInfinite() && !dx.isNaN() && !dy.isInfinite() && !dy.isNaN() && inside(dx, dy)
                    }
                } else out += packKind(group, project, inside)
            }
            return out
        }

        /** Grows the bucket size by 1.6x until the result fits the budget, at most 8 times. */
        private fun packKind(group: List<FlockMark>, project: (Double, Double) -> Pair<Number, Number>, inside: (Float, Float) -> Boolean): List<FlockMark> {
            // Bucket side is in the projection's screen units. Eight growths of 1.6x take it from
            // 28 to about 1203, after which the result is returned even if it is still over
            // budget.
            var cell = 28f
            var out = bucket(group, project, inside, 28f)
            var shrink = 0
            // Each pass rebuckets the whole group from scratch with the larger side. Results are
            // not refined incrementally.
            while (out.size > MARK_BUDGET && shrink < 8) {
                cell *= 1.6f
                out = bucket(group, project, inside, cell)
                shrink++
            }
            return out
        }

        /** Merges the visible marks into square screen buckets of side [cell], one count-weighted mark per bucket. */
        internal fun bucket(
            raw: List<FlockMark>,
            project: (Double, Double) -> Pair<Number, Number>,
            inside: (Float, Float) -> Boolean,
            cell: Float,
        ): List<FlockMark> {
            val map = HashMap<Long, Bucket>()
            for (mark in raw) {
                val (x, y) = project(mark.lat, mark.lon)
                val dx = x.toFloat(); val dy = y.toFloat()
                if (!dx.isInfinite() && !dx.isNaN() && !dy.isInfinite() && !dy.isNaN() && inside(dx, dy)) {
                    // floor, not truncation, keeps negative coordinates in their own buckets.
                    // Example: with side 28, -5 goes to bucket -1 and 5 goes to bucket 0.
                    val bx = floor(dx / cell).toInt()
                    val by = floor(dy / cell).toInt()
                    // bx fills the high 32 bits, and by is masked to its low 32 bits so a negative
                    // by cannot sign-extend into bx.
                    val key = (bx.toLong() shl 32) xor (by.toLong() and 0xFFFFFFFFL)
                    map.getOrPut(key) { Bucket() }.add(mark)
                }
            }
            // The output order follows the HashMap and is not spatial.
            return map.values.map { it.toMark() }
        }

        /**
         * Returns the first index whose value is >= value, or a.size if there is none. Example: in
         * [1, 2, 2, 3], searching 2 returns 1.
         */
        internal fun lower(a: DoubleArray, value: Double): Int {
            var lo = 0
            var hi = a.size
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (a[mid] < value) lo = mid + 1 else hi = mid
            }
            return lo
        }

        /**
         * Returns the first index whose value is > value. In [1, 2, 2, 3], searching 2 returns 3,
         * so [lower, upper) covers both 2s. A NaN bound makes every comparison false and returns
         * 0.
         */
        internal fun upper(a: DoubleArray, value: Double): Int {
            var lo = 0
            var hi = a.size
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (a[mid] <= value) lo = mid + 1 else hi = mid
            }
            return lo
        }

        /**
         * Same as lower, over the band array.
         */
        internal fun lowerInt(a: IntArray, value: Int): Int {
            var lo = 0
            var hi = a.size
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (a[mid] < value) lo = mid + 1 else hi = mid
            }
            return lo
        }

        /**
         * Same as upper, over the band array.
         */
        internal fun upperInt(a: IntArray, value: Int): Int {
            var lo = 0
            var hi = a.size
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (a[mid] <= value) lo = mid + 1 else hi = mid
            }
            return lo
        }

        /** Column test that also handles bounds wrapping across the antimeridian. */
        internal fun colHits(col: Int, minLon: Double, maxLon: Double, minCol: Int, maxCol: Int): Boolean =
            if (minLon <= maxLon) minCol <= col && col <= maxCol else col >= minCol || col <= maxCol

        /** Longitude test that also handles bounds wrapping across the antimeridian. */
        internal fun lonIn(lon: Double, minLon: Double, maxLon: Double): Boolean =
            if (minLon <= maxLon) minLon <= lon && lon <= maxLon else lon >= minLon || lon <= maxLon

        /** Count-weighted accumulator for one screen bucket; keeps facings only for a lone single camera. */
        class Bucket {
            /**
             * count sums the member marks' counts, so a bucket holding aggregate cells reports the
             * total number of cameras.
             */
            var count = 0
            var flock = false
            var lat = 0.0
            var lon = 0.0
            var facings: List<Int> = emptyList()
            var kind: SensorKind = SensorKind.PLATE
            var single = true

            /**
             * Kind comes from the first mark. Within packKind every mark in a group already shares
             * one kind.
             */
            fun add(mark: FlockMark) {
                if (count == 0) {
                    facings = mark.facings
                    flock = mark.flock
                    kind = mark.kind
                    // single stays true only while exactly one mark with count 1 has been added.
                    // Any second mark or any aggregate mark clears it.
                    single = mark.count == 1
                } else {
                    single = false
                }
                if (mark.count != 1) single = false
                count += mark.count
                // Positions are weighted by camera count. Example: a count-3 mark at latitude 10
                // and a count-1 mark at latitude 20 give (30 + 20) / 4 = 12.5.
                lat += mark.lat * mark.count
                lon += mark.lon * mark.count
            }

            fun toMark(): FlockMark {
                val n = count.coerceAtLeast(1)
                // Facings and the flock flag survive only for a bucket holding exactly one real
                // camera.
                val one = single && count == 1
                return FlockMark(lat / n, lon / n, count, if (one) facings else emptyList(), one && flock, kind)
            }
        }
    }
}
