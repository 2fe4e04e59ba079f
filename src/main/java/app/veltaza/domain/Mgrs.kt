/*
 * Converts a latitude/longitude pair to an MGRS reference. forward checks the input range, and
 * toUtm projects the point onto a transverse Mercator zone and picks the latitude band. squareId
 * and letters then turn the truncated metre values into the two 100 km square letters, and the
 * last five digits of the easting and of the northing are appended. format splits that compact
 * string into space-separated groups.
 */
package app.veltaza.domain

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Military Grid Reference System, formatted the common way
 * ("5Q RA 12345 67890" — GZD, 100km square, then easting+northing digits, space-separated).
 *
 * Truncates rather than rounds the metre digits, so the cell containing the point is named.
 */
object Mgrs {

    /**
     * Returns null whenever forward does. For example, with "5QRA1234567890", body[1] is 'Q', so
     * the zone is "5Q", the square is "RA" and the ten digits split 5/5 into "5Q RA 12345 67890".
     */
    fun format(latitude: Double, longitude: Double): String? {
        val body = forward(latitude, longitude) ?: return null
        val zoneLength = if (body[1].isDigit()) 2 else 1
        val zone = body.substring(0, zoneLength + 1)
        val square = body.substring(zoneLength + 1, zoneLength + 3)
        val digits = body.substring(zoneLength + 3)
        val half = digits.length / 2
        return "$zone $square ${digits.substring(0, half)} ${digits.substring(half)}"
    }

    fun forward(latitude: Double, longitude: Double): String? {
        // The latitude limits are inclusive at -80 and 84, so points at the poles return null
        // rather than an exception.
        if (latitude.isNaN() || latitude.isInfinite() || longitude.isNaN() || longitude.isInfinite()
            || longitude < -180 || longitude > 180 || latitude < -80 || latitude > 84
        ) {
            return null
        }

        val utm = toUtm(latitude, longitude)
        val easting = utm.easting.toLong()   // toLong() truncates toward zero
        val northing = utm.northing.toLong()

        // Padding and then takeLast(5) keep only the metres inside the 100 km square. For example,
        // an easting of 523456 becomes "23456" and 4567 becomes "04567", so each half always has
        // five digits.
        val eString = easting.toString().padStart(5, '0')
        val nString = northing.toString().padStart(5, '0')
        return "${utm.zone}${utm.band}${squareId(easting, northing, utm.zone)}${eString.takeLast(5)}${nString.takeLast(5)}"
    }

    data class Utm(val easting: Double, val northing: Double, val zone: Int, val band: Char)

    private const val A = 6_378_137.0
    private const val ECC_SQUARED = 0.00669438
    private const val SCALE = 0.9996
    private const val EASTING_OFFSET = 500_000.0
    private const val NORTHING_OFFSET = 10_000_000.0

    private fun toUtm(latitude: Double, longitude: Double): Utm {
        // For example, longitude -155.5 gives floor(24.5 / 6) + 1 = 5. Longitude 180 would give
        // 61, so the next line clamps it to 60.
        var zone = (floor((longitude + 180) / 6).toInt()) + 1
        if (longitude == 180.0) zone = 60
        // The two overrides widen zone 32 in the 56–64° band and replace zones 32, 34 and 36 with
        // 31, 33, 35 and 37 above 72°. Both must run before lonOrigin is derived from the zone.
        if (latitude >= 56.0 && latitude < 64.0 && longitude >= 3.0 && longitude < 12.0) zone = 32
        if (latitude >= 72.0 && latitude < 84.0) {
            zone = when {
                longitude >= 0.0 && longitude < 9.0 -> 31
                longitude >= 9.0 && longitude < 21.0 -> 33
                longitude >= 21.0 && longitude < 33.0 -> 35
                longitude >= 33.0 && longitude < 42.0 -> 37
                else -> zone
            }
        }

        // This is the zone's central meridian. For zone 5 it is 4 * 6 - 180 + 3 = -153.
        val lonOrigin = (zone - 1) * 6.0 - 180 + 3
        val lat = Math.toRadians(latitude)

        val ePrime = ECC_SQUARED / (1 - ECC_SQUARED)   // e'^2
        val n = A / sqrt(1 - ECC_SQUARED * sin(lat) * sin(lat))
        val t = tan(lat) * tan(lat)
        val c = ePrime * cos(lat) * cos(lat)
        val x = cos(lat) * Math.toRadians(longitude - lonOrigin)

        val m = A * ((1 - ECC_SQUARED / 4 - 3 * ECC_SQUARED * ECC_SQUARED / 64 -
                5 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 256) * lat -
                (3 * ECC_SQUARED / 8 + 3 * ECC_SQUARED * ECC_SQUARED / 32 +
                        45 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 1024) * sin(2 * lat) +
                (15 * ECC_SQUARED * ECC_SQUARED / 256 +
                        45 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 1024) * sin(4 * lat) -
                (35 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 3072) * sin(6 * lat))

        // x is the scaled angular distance from the central meridian, so a point on that meridian
        // gets exactly EASTING_OFFSET.
        var easting = SCALE * n * (x + (1 - t + c) * x * x * x / 6 +
                (5 - 18 * t + t * t + 72 * c - 58 * ePrime) * x * x * x * x * x / 120) + EASTING_OFFSET
        var northing = SCALE * (m + n * tan(lat) * (x * x / 2 +
                (5 - t + 9 * c + 4 * c * c) * x * x * x * x / 24 +
                (61 - 58 * t + t * t + 600 * c - 330 * ePrime) * x * x * x * x * x * x / 720))
        // Southern points get a false northing so that their northings stay positive.
        if (latitude < 0) northing += NORTHING_OFFSET

        return Utm(easting, northing, zone, band(latitude))
    }

    private const val BANDS = "CDEFGHJKLMNPQRSTUVWX"
    /**
     * Bands are 8° wide starting at -80. For example, 19.5 gives floor(99.5 / 8) = 12, which is
     * 'Q'. Band X covers everything from 72 up to 84.
     */
    private fun band(latitude: Double): Char {
        if (latitude >= 72) return 'X'
        val index = floor((latitude - -80) / 8).toInt()
        return BANDS[index]
    }

    private const val I_CODE = 73   // 'I'
    private const val O_CODE = 79   // 'O'
    private const val V_CODE = 86   // 'V'
    private const val Z_CODE = 90   // 'Z'
    private const val COLUMN_ORIGIN = "AJSAJS"
    private const val ROW_ORIGIN = "AFAFAF"

    /**
     * For example, zone 5 uses set 5, easting 523456 gives column 5, and northing 2156789 gives
     * row 21 % 20 = 1.
     */
    private fun squareId(easting: Long, northing: Long, zone: Int): String {
        // Zones cycle through six lettering sets; rows repeat every 20 squares.
        val set = zone % 6
        val column = easting / 100_000
        val row = (northing / 100_000) % 20
        val setOffset = if (set == 0) 6 else set
        return letters(column.toInt(), row.toInt(), setOffset)
    }

    private fun letters(column: Int, row: Int, setOffset: Int): String {
        val columnOrigin = COLUMN_ORIGIN[setOffset - 1]
        val rowOrigin = ROW_ORIGIN[setOffset - 1]

        // Column 1 maps to the origin letter. With origin 'J' (set 5), column 5 gives 5 + 74 - 1 =
        // 78, which is 'N'.
        var colCode = column + columnOrigin.code - 1
        var rowCode = row + rowOrigin.code
        var columnOverflow = false
        var rowOverflow = false

        // Column letters run A-Z, skipping I and O.
        if (colCode > Z_CODE) {
            colCode -= 26
            columnOverflow = true
        }
        if (colCode == I_CODE
            || (columnOrigin < 'I' && colCode > I_CODE)
            || ((colCode > I_CODE || columnOrigin < 'I') && columnOverflow)
        ) colCode += 1
        if (colCode == O_CODE
            || (columnOrigin < 'O' && colCode > O_CODE)
            || ((colCode > O_CODE || columnOrigin < 'O') && columnOverflow)
        ) {
            colCode += 1
            // After skipping O, wrapping can land the code on I, so it is bumped once more.
            if (colCode == I_CODE) colCode += 1
        }
        if (colCode > Z_CODE) {
            colCode -= 26
        }

        // Row letters run A-V, skipping I and O.
        if (rowCode > V_CODE) {
            rowCode = rowCode - 20 - 2
            rowOverflow = true
        }
        if (rowCode == I_CODE
            || (rowOrigin < 'I' && rowCode > I_CODE)
            || ((rowCode > I_CODE || rowOrigin < 'I') && rowOverflow)
        ) rowCode += 1
        if (rowCode == O_CODE
            || (rowOrigin < 'O' && rowCode > O_CODE)
            || ((rowCode > O_CODE || rowOrigin < 'O') && rowOverflow)
        ) {
            rowCode += 1
            if (rowCode == I_CODE) rowCode += 1
        }
        if (rowCode > V_CODE) {
            rowCode = rowCode - 20 - 2
        }

        return "${Char(colCode)}${Char(rowCode)}"
    }
}
