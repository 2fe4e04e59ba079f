package app.veltaza.domain

import java.time.Instant
import java.util.Locale

/** CSV lines for tracker passes: time, MAC suffix, RSSI, speed, bearing and position. */
object TrackerPassLine {
    const val HEADER = "t,mac4,rssi,mps,deg,lat,lon\n"

    /**
     * Keeps only hex digits, then the last four, so "aa:bb:cc:dd:ee:ff" gives "EEFF"; input with
     * fewer hex digits yields a shorter field.
     */
    fun mac4(mac: String): String =
        mac.filter { it.isDigit() || it.uppercaseChar() in 'A'..'F' }
            .takeLast(4).uppercase(Locale.US)

    /**
     * @param speedMps null, negative, NaN or infinite leaves the speed field blank
     * @param coarse true leaves lat/lon blank
     */
    fun format(
        t: Long,
        mac: String,
        rssi: Int,
        speedMps: Double?,
        bearingDeg: Double,
        lat: Double?,
        lon: Double?,
        coarse: Boolean,
    ): String {
        // Locale.US forces a dot decimal separator, since a comma would split the CSV field.
        val sp = speedMps?.takeIf { !it.isInfinite() && !it.isNaN() && it >= 0 }
            ?.let { String.format(Locale.US, "%.1f", it) } ?: ""
        val bearing = if (bearingDeg.isInfinite() || bearingDeg.isNaN()) ""
        else String.format(Locale.US, "%.0f", bearingDeg)
        // Coarse mode blanks both coordinates, and non-finite values also become blank.
        val la = lat?.takeIf { !coarse && !it.isInfinite() && !it.isNaN() }?.let { "%.5f".format(Locale.US, it) } ?: ""
        val lo = lon?.takeIf { !coarse && !it.isInfinite() && !it.isNaN() }?.let { "%.5f".format(Locale.US, it) } ?: ""
        return "${Instant.ofEpochMilli(t)},${mac4(mac)},$rssi,$sp,$bearing,$la,$lo\n"
    }
}
