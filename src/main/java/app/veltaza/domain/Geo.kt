package app.veltaza.domain

import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Great-circle sums on the WGS-84 sphere and the screen forms of a position: coordinates, grid,
 * distance and bearing, each masked in privacy mode.
 */
object Geo {
    private const val EARTH_M = 6_371_000.0

    /** Size of a place-name cell in degrees, about 110 m of latitude. */
    private const val CELL_DEG = 0.001

    /** Haversine distance in metres. */
    fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dp = p2 - p1
        val dl = Math.toRadians(lon2 - lon1)
        val a = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2)
        return 2 * EARTH_M * atan2(sqrt(a), sqrt(1 - a))
    }

    /** Initial bearing from the first point to the second, 0..360 degrees clockwise from north. */
    fun bearingDegrees(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dl = Math.toRadians(lon2 - lon1)
        val y = sin(dl) * cos(p2)
        val x = cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    /** The great-circle midpoint of two points, as latitude and longitude. */
    fun midpoint(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Pair<Double, Double> {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val l1 = Math.toRadians(lon1)
        val dl = Math.toRadians(lon2 - lon1)
        val bx = cos(p2) * cos(dl)
        val by = cos(p2) * sin(dl)
        val lat = atan2(sin(p1) + sin(p2), sqrt((cos(p1) + bx) * (cos(p1) + bx) + by * by))
        val lon = l1 + atan2(by, cos(p1) + bx)
        return Math.toDegrees(lat) to (Math.toDegrees(lon) + 540.0) % 360.0 - 180.0
    }

    /** "850 m" below a kilometre, then "1.2 km"; one decimal place in kilometres. */
    fun distanceText(meters: Number): String {
        val m = meters.toDouble().coerceAtLeast(0.0)
        return if (m < 1000.0) "${m.roundToInt()} m" else String.format(Locale.US, "%.1f km", m / 1000.0)
    }

    /**
     * The diagonal of the box around the samples with a usable coordinate, in metres; 0 for
     * fewer than two.
     */
    fun spanM(samples: List<GpsSample>): Double {
        val ok = samples.filter { PayloadLocation.validCoord(it.lat, it.lon) }
        if (ok.size < 2) return 0.0
        return meters(ok.minOf { it.lat }, ok.minOf { it.lon }, ok.maxOf { it.lat }, ok.maxOf { it.lon })
    }

    /** Five decimals, about a metre, e.g. "51.50135, -0.14189"; "masked" when [masked]; null without a usable fix. */
    fun screenCoord(lat: Double?, lon: Double?, masked: Boolean): String? {
        if (!PayloadLocation.validCoord(lat, lon)) return null
        return if (masked) "masked" else String.format(Locale.US, "%.5f, %.5f", lat, lon)
    }

    /** The MGRS grid reference; "masked" when [masked]; null without a fix or outside the grid. */
    fun screenGrid(lat: Double?, lon: Double?, masked: Boolean): String? {
        if (!PayloadLocation.validCoord(lat, lon)) return null
        val grid = Mgrs.format(lat!!, lon!!) ?: return null
        return if (masked) "masked" else grid
    }

    /**
     * Distance and bearing from the phone to a point, e.g. "1.2 km, bearing 47°"; "masked" when
     * [masked]; null when either position is missing.
     */
    fun liveRange(phoneLat: Double?, phoneLon: Double?, lat: Double?, lon: Double?, masked: Boolean): String? {
        if (!PayloadLocation.validCoord(phoneLat, phoneLon) || !PayloadLocation.validCoord(lat, lon)) return null
        if (masked) return "masked"
        val d = meters(phoneLat!!, phoneLon!!, lat!!, lon!!)
        val deg = bearingDegrees(phoneLat, phoneLon, lat, lon).roundToInt() % 360
        return LanguageText.text("ui.range.bearing", mapOf("distance" to distanceText(d), "degrees" to "$deg°"))
    }

    /** The map readout the footer setting asks for: position, grid, or nothing. */
    fun mapFooterText(footer: MapFooter, lat: Double?, lon: Double?, demoMode: Boolean): String? = when (footer) {
        MapFooter.OFF -> null
        MapFooter.GPS -> screenCoord(lat, lon, demoMode)
        MapFooter.GRID -> screenGrid(lat, lon, demoMode)
    }

    /** The key of the place-name cell holding a point: its south-west corner, e.g. "51.501,-0.142". */
    fun cellKey(lat: Double, lon: Double): String = key(cellIndex(lat), cellIndex(lon))

    /**
     * The name of the nearest named cell whose centre lies within [radius] metres of the point,
     * or null.
     */
    fun nameNear(lat: Double, lon: Double, namesByCell: Map<String, String>, radius: Double): String? {
        if (namesByCell.isEmpty() || !PayloadLocation.validCoord(lat, lon)) return null
        val la = cellIndex(lat)
        val lo = cellIndex(lon)
        val reach = (radius / 110.0).toInt() + 1
        val edge = Math.toRadians(minOf(90.0, abs(lat) + reach * CELL_DEG))
        val lonReach = minOf(radius / (110.0 * cos(edge)), 180.0 / CELL_DEG).toLong() + 1
        var best: String? = null
        var bestM = Double.MAX_VALUE
        for (i in la - reach..la + reach) for (j in lo - lonReach..lo + lonReach) {
            val name = namesByCell[key(i, j)]?.trim()?.takeIf { it.isNotEmpty() } ?: continue
            val m = meters(lat, lon, (i + 0.5) * CELL_DEG, (j + 0.5) * CELL_DEG)
            if (m <= radius && m < bestM) { best = name; bestM = m }
        }
        return best
    }

    private fun cellIndex(deg: Double): Long = floor(deg / CELL_DEG).toLong()

    private fun key(i: Long, j: Long): String = String.format(Locale.US, "%.3f,%.3f", i * CELL_DEG, j * CELL_DEG)
}
