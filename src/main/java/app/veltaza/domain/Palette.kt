/*
 * Holds nine opaque ARGB fleet colors; color maps any index onto the list.
 */
package app.veltaza.domain

/** Fleet colors. */
object Palette {
    val fleet = listOf(
        0xFF3DFF9A.toInt(), 0xFFFFB020.toInt(), 0xFFFF3D5A.toInt(),
        0xFF4FC3F7.toInt(), 0xFFB388FF.toInt(), 0xFFFF8A4C.toInt(),
        0xFFE8EEF2.toInt(), 0xFF3D8B6E.toInt(), 0xFF5BA3D9.toInt(),
    )

    /**
     * mod wraps negatives too: -1 gives the last color.
     */
    fun color(index: Int): Int = fleet[index.mod(fleet.size)]
}
