package app.veltaza.domain

/**
 * Hex digits grouped as bytes, e.g. "4c0012" gives "4C 00 12"; separators already in [hex] are
 * dropped first, and a trailing half byte stays on its own.
 */
fun hexSpaced(hex: String): String =
    hex.filter { it.isLetterOrDigit() }.uppercase().chunked(2).joinToString(" ")

/**
 * The screen-capture form of raw bytes: "masked", with the byte count when [withCount] (the
 * manufacturer rows already show the count in their label, so they pass false).
 */
fun maskedRawBytes(hex: String, withCount: Boolean): String {
    val bytes = hex.count { it.isLetterOrDigit() } / 2
    return if (withCount) "masked · $bytes bytes" else "masked"
}
