/*
 * Decides whether it is dark at a coordinate and instant by computing the sun's altitude from the
 * epoch time alone and comparing it with a six-degree twilight limit. altitudeDegrees turns the
 * instant into Julian centuries and derives the sun's apparent longitude, declination and equation
 * of time. It then takes the hour angle from the UTC time of day and the longitude, and from these
 * the altitude.
 */
package app.veltaza.domain

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

// Is the sun down at a spot and time? The NOAA solar position equations.
object Solar {

    // Sun more than six degrees below the horizon.
    private const val TWILIGHT = -6.0

    fun isDark(lat: Double, lon: Double, epochMillis: Long): Boolean {
        // Coordinates that validCoord rejects are reported as not dark rather than computed.
        if (!PayloadLocation.validCoord(lat, lon)) return false
        return altitudeDegrees(lat, lon, epochMillis) < TWILIGHT
    }

    // Sun altitude above the horizon, in degrees.
    internal fun altitudeDegrees(lat: Double, lon: Double, epochMillis: Long): Double {
        // There are 86,400,000 ms per day, and 2,440,587.5 is the Julian day of the Unix epoch, so
        // epoch 0 gives jd 2,440,587.5.
        val jd = epochMillis / 86_400_000.0 + 2_440_587.5
        val t = (jd - 2_451_545.0) / 36_525.0                       // Julian centuries since J2000

        // Geometric mean longitude and anomaly of the sun, degrees
        val geomMeanLong = wrap(280.46646 + t * (36_000.76983 + t * 0.0003032))
        val geomMeanAnom = 357.52911 + t * (35_999.05029 - 0.0001537 * t)
        val anomRad = rad(geomMeanAnom)
        val eqCenter = sin(anomRad) * (1.914602 - t * (0.004817 + 0.000014 * t)) +
            sin(2 * anomRad) * (0.019993 - 0.000101 * t) +
            sin(3 * anomRad) * 0.000289
        val sunLong = geomMeanLong + eqCenter
        val omega = rad(125.04 - 1934.136 * t)
        val appLong = sunLong - 0.00569 - 0.00478 * sin(omega)

        val meanObliq = 23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
        val obliq = meanObliq + 0.00256 * cos(omega)

        val decl = asin(sin(rad(obliq)) * sin(rad(appLong)))        // declination, radians
        val y = tan(rad(obliq / 2)).let { it * it }
        val geomMeanLongRad = rad(geomMeanLong)
        val eqTime = 4 * deg(
            y * sin(2 * geomMeanLongRad) -
                2 * 0.016708634 * sin(anomRad) +
                4 * 0.016708634 * y * sin(anomRad) * cos(2 * geomMeanLongRad) -
                0.5 * y * y * sin(4 * geomMeanLongRad) -
                1.25 * 0.016708634 * 0.016708634 * sin(2 * anomRad)
        )

        // The double modulo keeps the time of day positive for instants before the epoch: -60,000
        // ms gives 86,340,000 ms, which is 1,439 minutes.
        val minutesUtc = (epochMillis % 86_400_000L + 86_400_000L) % 86_400_000L / 60_000.0
        // Each degree of longitude shifts solar time by four minutes, with east positive.
        val tst = minutesUtc + eqTime + 4 * lon                     // true solar time, minutes
        // A true solar time of 720 minutes gives an hour angle of 0, the sun's highest point of
        // the day.
        val hourAngle = tst / 4 - 180

        val latRad = rad(lat)
        // The sine is clamped to the range -1 to 1 so that rounding just past either end cannot
        // make asin return NaN.
        val altitude = deg(
            asin(
                (sin(latRad) * sin(decl) + cos(latRad) * cos(decl) * cos(rad(hourAngle)))
                    .coerceIn(-1.0, 1.0)
            )
        )
        return altitude
    }

    private fun rad(d: Double): Double = d * PI / 180.0

    private fun deg(r: Double): Double = r * 180.0 / PI

    private fun wrap(d: Double): Double {
        var x = d % 360
        // Folds any angle into 0 up to 360: for -30, the % operator leaves -30, which becomes 330.
        if (x < 0) x += 360
        return x
    }
}
