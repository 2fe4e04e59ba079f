package app.veltaza.domain

import java.util.Locale

/**
 * The ANSI/CTA-2063-A serial number a drone plate carries: a 4-character manufacturer code, one
 * length character (1-9, A-F for 1 to 15) and the manufacturer's serial of that length, from
 * digits and capitals without O and I.
 */
object Cta2063 {
    private val SERIAL = Regex("^([0-9A-HJ-NP-Z]{4})([1-9A-F])([0-9A-HJ-NP-Z]+)$")

    /**
     * The manufacturer code and the serial apart, e.g. "1581C5FKD229400BG" (length C = 12) gives
     * "1581 · 5FKD229400BG"; a code that does not follow the standard (alphabet, or a length
     * character that does not match) is returned trimmed as it came.
     */
    fun label(code: String): String {
        val clean = code.trim().uppercase(Locale.US)
        val m = SERIAL.matchEntire(clean) ?: return code.trim()
        val (maker, len, serial) = m.destructured
        if (serial.length != len.toInt(16)) return code.trim()
        return "$maker · $serial"
    }
}
