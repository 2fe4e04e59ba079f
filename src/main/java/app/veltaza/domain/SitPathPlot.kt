package app.veltaza.domain

import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * The shared map projection of the sit path, the hunt map and the place maps: what a map shows
 * ([Model]), the ground it stands on ([Ground]), how that ground lies on a box of pixels for a
 * camera ([Viewport]) and a course ([Layout]), and the projected path ([Prepared]).
 *
 * Ground is measured in metres east and north of the view's centre (an equirectangular plane,
 * good over the few kilometres a map shows); a course turns the picture so that course is up.
 * Boxes of latitude and longitude are arrays in the order south, north, west, east.
 */
object SitPathPlot {
    private const val M_PER_DEG_LAT = 110_540.0
    private const val M_PER_DEG_LON = 111_320.0

    /** Smallest half extent a view shows, in metres. */
    const val MIN_HALF_M = 25f

    /** A gap longer than this between two path samples breaks the drawn line. */
    const val BREAK_MS = 5 * 60_000L

    /** A GNSS mark further than this in time from every path sample gets no pin. */
    const val PIN_MS = 10 * 60_000L

    /** Dots nearer each other than this, in px, share one group when compacted. */
    const val COMPACT_PX = 14f

    /** A point on screen, in pixels. */
    data class Pt(val x: Float, val y: Float)

    /**
     * A radio plotted on the map: [id] is its key, [time] the clock text of the hearing, [night] a
     * hearing after dark, [current] the radio heard at the latest position. The text fields are
     * what a figure prints beside it.
     */
    data class Dot(
        val id: String,
        val lat: Double,
        val lon: Double,
        val time: String,
        val night: Boolean,
        val current: Boolean,
        val label: String = "",
        val mac: String = "",
        val fleetNames: List<String> = emptyList(),
        val observerNotes: String = "",
        val advertisedNote: String = "",
        /** How many extra-attention notes the radio carries; 0 for none. */
        val extraAttention: Int = 0,
    )

    /** A labelled point, such as a drone pilot's position. */
    data class Mark(val lat: Double, val lon: Double, val label: String)

    /**
     * One drawn track of a figure: [samples] in time order, [closed] once the track has ended,
     * the last [heading] in degrees, an ARGB [color], and the indexes of [samples] sent during an
     * emergency.
     */
    data class FigureTrack(
        val name: String,
        val samples: List<GpsSample>,
        val closed: Boolean,
        val heading: Double?,
        val color: Long,
        val emergencies: List<Int> = emptyList(),
    )

    /** A GNSS interference mark pinned where the phone was on the path when it began. */
    data class GnssPin(
        val at: Long,
        val kind: String,
        val lat: Double,
        val lon: Double,
        val confidence: String,
        val detail: String,
    ) {
        fun title(): String = if (kind == "spoofing") "Possible GNSS spoofing" else "Possible GNSS interference"
    }

    /**
     * A printed map: [caption], the [tracks] with their total [lengthM] and [spanM], the radio
     * [dots], a [note] under it, the [pilots], the aircraft keys it shows and the GNSS pins.
     */
    data class Figure(
        val caption: String,
        val tracks: List<FigureTrack>,
        val dots: List<Dot>,
        val lengthM: Double,
        val spanM: Double,
        val note: String,
        val pilots: List<Mark>,
        val craftKeys: List<String> = emptyList(),
        val gnss: List<GnssPin> = emptyList(),
    )

    /**
     * What one map shows: the phone's path [samples] with its [lengthM], [averageSpeed] (m/s) and
     * [duration] text, the radio [dots], and the extras a report draws. [emptyHint] is the text
     * shown instead of a map with nothing to draw (null when there is a map). [live] marks a sit
     * still recording. Without a camera the view fits [frameSamples] when there are any, else
     * everything, and never shows less than [minHalfSpanM] either side of its centre.
     */
    data class Model(
        val samples: List<GpsSample>,
        val dots: List<Dot>,
        val lengthM: Double,
        val averageSpeed: Double,
        val duration: String,
        val emptyHint: String? = null,
        val live: Boolean = false,
        val frameSamples: List<GpsSample> = emptyList(),
        val minHalfSpanM: Float = MIN_HALF_M,
        /** The heading of the latest position, in degrees; NaN when unknown. */
        val headingDeg: Float = Float.NaN,
        val title: String = "",
        val tracks: List<FigureTrack> = emptyList(),
        val marks: List<Mark> = emptyList(),
        val gnss: List<GnssPin> = emptyList(),
        /** One map model per aircraft heard on the path. */
        val aircraftCards: List<Model> = emptyList(),
        val pathCameraTally: PathCameras.Tally? = null,
        /** The diagonal of the box of what is drawn, in metres. */
        val spanM: Double = Geo.spanM(samples),
    )

    /** A camera: the ground point at the centre, half the shown width and height in metres, and a held course. */
    data class Viewport(
        val lat: Double,
        val lon: Double,
        val halfWidthM: Float,
        val halfHeightM: Float,
        val heldCourseDeg: Double? = null,
    ) {
        /**
         * Zoomed by [factor] (above 1 closer) about the ground point [aboutLat], [aboutLon], which
         * stays where it is on screen; the shorter half never drops under [minHalfM].
         */
        fun zoomAbout(factor: Float, aboutLat: Double, aboutLon: Double, minHalfM: Float = MIN_HALF_M): Viewport {
            if (!(factor > 0f) || factor.isInfinite()) return this
            val f = min(factor, min(halfWidthM, halfHeightM) / minHalfM.coerceAtLeast(1f)).coerceAtLeast(1e-3f)
            val kx = lonMeters(lat)
            val e = (lon - aboutLon) * kx / f
            val n = (lat - aboutLat) * M_PER_DEG_LAT / f
            return copy(lat = aboutLat + n / M_PER_DEG_LAT, lon = aboutLon + e / kx, halfWidthM = halfWidthM / f, halfHeightM = halfHeightM / f)
        }

        /**
         * Moved so the ground follows a finger dragged [dx], [dy] pixels on a map of [metersPerPx]
         * turned to [courseDeg] (NaN for north up).
         */
        fun panScreen(dx: Float, dy: Float, metersPerPx: Float, courseDeg: Double): Viewport {
            val (e, n) = toGround(-dx * metersPerPx.toDouble(), dy * metersPerPx.toDouble(), courseDeg)
            return copy(lat = lat + n / M_PER_DEG_LAT, lon = lon + e / lonMeters(lat))
        }
    }

    /** A model's ground: its points with a usable coordinate, read once for every frame drawn. */
    class Ground internal constructor(val model: Model) {
        internal val path = model.samples.filter { PayloadLocation.validCoord(it.lat, it.lon) }
        internal val frame = model.frameSamples.filter { PayloadLocation.validCoord(it.lat, it.lon) }
        internal val all: List<Pair<Double, Double>> = buildList {
            path.forEach { add(it.lat to it.lon) }
            frame.forEach { add(it.lat to it.lon) }
            model.dots.forEach { add(it.lat to it.lon) }
            model.tracks.forEach { t -> t.samples.forEach { add(it.lat to it.lon) } }
            model.marks.forEach { add(it.lat to it.lon) }
        }.filter { (lat, lon) -> PayloadLocation.validCoord(lat, lon) }
    }

    /**
     * A box of [width] by [height] pixels showing the ground: the picture is the whole box, the
     * plot the picture less its padding. [metersPerPx] is the scale and [courseDeg] the course
     * at the top (NaN for north up).
     */
    class Layout internal constructor(
        val width: Float,
        val height: Float,
        val plotLeft: Float,
        val plotTop: Float,
        val plotRight: Float,
        val plotBottom: Float,
        val metersPerPx: Float,
        val courseDeg: Double,
        private val lat0: Double,
        private val lon0: Double,
    ) {
        val pictureLeft: Float get() = 0f
        val pictureTop: Float get() = 0f
        val pictureRight: Float get() = width
        val pictureBottom: Float get() = height
        private val cx = (plotLeft + plotRight) / 2f
        private val cy = (plotTop + plotBottom) / 2f
        private val kx = lonMeters(lat0)

        /** A round length (1, 2 or 5 times a power of ten metres) for a scale bar at most 30 % of the picture wide. */
        val scaleBarM: Double = run {
            val most = max((width - 32f) * metersPerPx * 0.3, 1.0)
            val ten = Math.pow(10.0, floor(log10(most)))
            listOf(5.0, 2.0, 1.0).map { it * ten }.first { it <= most }
        }

        /** The part of the picture's width less 32 px that [scaleBarM] takes. */
        val scaleBarFrac: Float get() = (scaleBarM / metersPerPx / (width - 32f).coerceAtLeast(1f)).toFloat()

        /** The screen point of a ground point. */
        val project: (lat: Double, lon: Double) -> Pt = { lat, lon ->
            val (x, y) = toScreen((lon - lon0) * kx, (lat - lat0) * M_PER_DEG_LAT, courseDeg)
            Pt(cx + (x / metersPerPx).toFloat(), cy - (y / metersPerPx).toFloat())
        }

        /** The ground point (latitude, longitude) under a screen point. */
        fun unproject(x: Float, y: Float): Pair<Double, Double> {
            val (e, n) = toGround((x - cx).toDouble() * metersPerPx, (cy - y).toDouble() * metersPerPx, courseDeg)
            return (lat0 + n / M_PER_DEG_LAT) to (lon0 + e / kx)
        }

        /** Whether a screen point lies on the picture or within [slackPx] of it. */
        fun nearPicture(x: Float, y: Float, slackPx: Float = 48f): Boolean =
            x >= pictureLeft - slackPx && x <= pictureRight + slackPx && y >= pictureTop - slackPx && y <= pictureBottom + slackPx

        /** The latitude and longitude box the picture covers, turned or not; null when it is not finite. */
        fun tileWindow(): DoubleArray? {
            val corners = listOf(
                unproject(pictureLeft, pictureTop), unproject(pictureRight, pictureTop),
                unproject(pictureLeft, pictureBottom), unproject(pictureRight, pictureBottom),
            )
            if (corners.any { (a, b) -> !a.isFinite() || !b.isFinite() }) return null
            return doubleArrayOf(
                corners.minOf { it.first }.coerceAtLeast(-85.0), corners.maxOf { it.first }.coerceAtMost(85.0),
                corners.minOf { it.second }, corners.maxOf { it.second },
            )
        }
    }

    /**
     * The dots of a layout gathered where they would overlap on screen: each group is drawn once,
     * at the mean of its dots' points, with its count.
     */
    class Cluster(val groups: List<Group>) {
        data class Group(val x: Float, val y: Float, val dots: List<Dot>)

        companion object {
            /** Gathers [dots] lying within [radiusPx] of a group's first dot on [layout]. */
            fun of(layout: Layout, dots: List<Dot>, radiusPx: Float): Cluster {
                val open = ArrayList<Pair<Pt, MutableList<Pair<Pt, Dot>>>>()
                for (dot in dots) {
                    val p = layout.project(dot.lat, dot.lon)
                    val near = open.firstOrNull { (at, _) -> hypot(at.x - p.x, at.y - p.y) <= radiusPx }
                    if (near != null) near.second.add(p to dot) else open.add(p to mutableListOf(p to dot))
                }
                return Cluster(open.map { (_, members) ->
                    Group(members.map { it.first.x }.average().toFloat(), members.map { it.first.y }.average().toFloat(), members.map { it.second })
                })
            }
        }
    }

    /** Receives a projected path one segment at a time; [linked] when it continues the last one. */
    interface DriveSink {
        fun segment(ax: Float, ay: Float, bx: Float, by: Float, linked: Boolean)
    }

    /**
     * A ground laid out on a box: the [layout], the path's screen points and the [cluster] the
     * model's dots are drawn in (one group a dot unless they were compacted).
     */
    class Prepared internal constructor(val ground: Ground, val layout: Layout, compactDots: Boolean = false) {
        private val pts = ground.path.map { layout.project(it.lat, it.lon) }
        val cluster: Cluster =
            if (compactDots) Cluster.of(layout, ground.model.dots, COMPACT_PX)
            else Cluster(ground.model.dots.map { d -> layout.project(d.lat, d.lon).let { Cluster.Group(it.x, it.y, listOf(d)) } })

        /** Hands the path to [sink]; a gap over [BREAK_MS] between samples is left undrawn. */
        fun drive(sink: DriveSink) {
            var linked = false
            for (i in 1 until pts.size) {
                if (ground.path[i].at - ground.path[i - 1].at > BREAK_MS) {
                    linked = false
                    continue
                }
                sink.segment(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, linked)
                linked = true
            }
        }
    }

    /** The ground of [model]. */
    fun ground(model: Model): Ground = Ground(model)

    /**
     * Lays [ground] out on a box of [widthPx] by [heightPx] with [padPx] round the plot, under
     * [viewport] or, without one, fitted as [Model] says; with [fitToFrame] false a fit instead
     * centres on the latest frame sample. A fit moves its centre by [follow] (0 to 1) of the way
     * to the latest point, so 1 keeps the phone in the middle. With [compactDots] the dots lying
     * within [COMPACT_PX] of each other are gathered. Null when the box is empty or nothing can
     * be placed.
     */
    fun prepare(
        ground: Ground,
        widthPx: Int,
        heightPx: Int,
        viewport: Viewport?,
        padPx: Float = 0f,
        courseDeg: Double = Double.NaN,
        minHalfSpanM: Float = ground.model.minHalfSpanM,
        fitToFrame: Boolean = true,
        follow: Float = 0f,
        compactDots: Boolean = false,
    ): Prepared? {
        val layout = place(ground, widthPx.toFloat(), heightPx.toFloat(), padPx, 0f, viewport, courseDeg, minHalfSpanM, fitToFrame, follow)
            ?: return null
        return Prepared(ground, layout, compactDots)
    }

    /**
     * The north-up layout of [model] on a box of [widthPx] by [heightPx]: the plot is inset by
     * [padPx], and a fit keeps every point a further [markPadPx] inside it so pins stay whole.
     */
    fun layout(model: Model, widthPx: Float, heightPx: Float, padPx: Float, markPadPx: Float, viewport: Viewport?): Layout? =
        place(ground(model), widthPx, heightPx, padPx, markPadPx, viewport, Double.NaN, model.minHalfSpanM, true, 0f)

    /** The camera that shows what [layout] shows, holding [courseDeg] when it is finite. */
    fun viewportOf(layout: Layout, courseDeg: Double = Double.NaN): Viewport {
        val (lat, lon) = layout.unproject((layout.plotLeft + layout.plotRight) / 2f, (layout.plotTop + layout.plotBottom) / 2f)
        return Viewport(
            lat, lon,
            (layout.plotRight - layout.plotLeft) / 2f * layout.metersPerPx,
            (layout.plotBottom - layout.plotTop) / 2f * layout.metersPerPx,
            courseDeg.takeIf { it.isFinite() },
        )
    }

    /** A key naming a tile window, equal for windows within about ten metres of each other. */
    fun tileWindowKey(window: DoubleArray): String = window.joinToString(",") { String.format(Locale.US, "%.4f", it) }

    /**
     * The padding, in pixels, a picture of half size [halfW] by [halfH] needs on each side so that
     * turning it by up to [turnDeg] still covers the box.
     */
    fun rotationPadPx(turnDeg: Double, halfW: Float, halfH: Float): Float {
        if (!turnDeg.isFinite() || halfW <= 0f || halfH <= 0f) return 0f
        val t = Math.toRadians(min(abs(turnDeg), 90.0))
        // a·cosθ + b·sinθ peaks at atan2(b, a); past t the peak is not reached.
        fun reach(a: Double, b: Double) = if (atan2(b, a) <= t) hypot(a, b) else a * cos(t) + b * sin(t)
        val w = halfW.toDouble()
        val h = halfH.toDouble()
        return max(0.0, max(reach(w, h) - w, reach(h, w) - h)).toFloat()
    }

    private fun place(
        ground: Ground,
        w: Float,
        h: Float,
        padPx: Float,
        markPadPx: Float,
        viewport: Viewport?,
        courseDeg: Double,
        minHalfM: Float,
        fitToFrame: Boolean,
        follow: Float,
    ): Layout? {
        val left = padPx
        val top = padPx
        val right = w - padPx
        val bottom = h - padPx
        val hw = (right - left) / 2f
        val hh = (bottom - top) / 2f
        if (hw < 1f || hh < 1f) return null
        val minHalf = minHalfM.coerceAtLeast(1f).toDouble()
        if (viewport != null) {
            val mpp = max(viewport.halfWidthM / hw, viewport.halfHeightM / hh)
            if (!(mpp > 0f) || mpp.isInfinite()) return null
            return Layout(w, h, left, top, right, bottom, mpp, courseDeg, viewport.lat, viewport.lon)
        }
        val points = ground.frame.map { it.lat to it.lon }.ifEmpty { ground.all }
        if (points.isEmpty()) return null
        if (!fitToFrame && ground.frame.isNotEmpty()) {
            val last = ground.frame.last()
            val mpp = (minHalf / min(hw, hh)).toFloat()
            return Layout(w, h, left, top, right, bottom, mpp, courseDeg, last.lat, last.lon)
        }
        // Fit in the turned frame round the box centre, then move the centre to the middle of
        // what the points span on screen.
        val lat0 = (points.minOf { it.first } + points.maxOf { it.first }) / 2.0
        val lon0 = (points.minOf { it.second } + points.maxOf { it.second }) / 2.0
        val kx = lonMeters(lat0)
        val xy = points.map { (lat, lon) -> toScreen((lon - lon0) * kx, (lat - lat0) * M_PER_DEG_LAT, courseDeg) }
        val minX = xy.minOf { it.first }
        val maxX = xy.maxOf { it.first }
        val minY = xy.minOf { it.second }
        val maxY = xy.maxOf { it.second }
        val fitW = (hw - markPadPx).coerceAtLeast(1f)
        val fitH = (hh - markPadPx).coerceAtLeast(1f)
        val halfX = max((maxX - minX) / 2.0, minHalf)
        val halfY = max((maxY - minY) / 2.0, minHalf)
        val mpp = max(halfX / fitW, halfY / fitH).toFloat()
        var midX = (minX + maxX) / 2.0
        var midY = (minY + maxY) / 2.0
        val latest = ground.frame.lastOrNull() ?: ground.path.lastOrNull()
        if (follow > 0f && latest != null) {
            val (x, y) = toScreen((latest.lon - lon0) * kx, (latest.lat - lat0) * M_PER_DEG_LAT, courseDeg)
            midX += (x - midX) * follow.coerceAtMost(1f)
            midY += (y - midY) * follow.coerceAtMost(1f)
        }
        val (e, n) = toGround(midX, midY, courseDeg)
        return Layout(w, h, left, top, right, bottom, mpp, courseDeg, lat0 + n / M_PER_DEG_LAT, lon0 + e / kx)
    }

    private fun lonMeters(lat: Double): Double = M_PER_DEG_LON * cos(Math.toRadians(lat)).coerceAtLeast(0.01)

    /** Ground metres (east, north) to screen-axis metres (right, up) for a course at the top. */
    private fun toScreen(e: Double, n: Double, courseDeg: Double): Pair<Double, Double> {
        if (!courseDeg.isFinite()) return e to n
        val t = Math.toRadians(courseDeg)
        return (e * cos(t) - n * sin(t)) to (e * sin(t) + n * cos(t))
    }

    /** Screen-axis metres (right, up) back to ground metres (east, north). */
    private fun toGround(x: Double, y: Double, courseDeg: Double): Pair<Double, Double> {
        if (!courseDeg.isFinite()) return x to y
        val t = Math.toRadians(courseDeg)
        return (x * cos(t) + y * sin(t)) to (-x * sin(t) + y * cos(t))
    }
}
