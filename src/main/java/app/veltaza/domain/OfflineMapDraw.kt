/*
 * Holds one stored basemap's zoom range, credit and nullable edges; bounds() yields a box only for
 * a real extent, and missing() builds a placeholder.
 */
package app.veltaza.domain

/**
 * A scalar view of one stored basemap.
 */
data class OfflineMapDraw(
    val id: String,
    val minZoom: Int,
    val maxZoom: Int,
    val west: Double?,
    val south: Double?,
    val east: Double?,
    val north: Double?,
    val rowsFlipped: Boolean,
    val credit: String,
    val missing: Boolean = false,
) {
    /** The extent, or null when any edge is absent, non-finite or the box is empty. */
    fun bounds(): OfflineMapBounds? {
        val w = west ?: return null
        val s = south ?: return null
        val e = east ?: return null
        val n = north ?: return null
        // Example: west 10 and east 5 fail e > w, so an inverted or zero-width box gives null.
        return if (w.isFinite() && s.isFinite() && e.isFinite() && n.isFinite() && e > w && n > s) {
            OfflineMapBounds(w, s, e, n)
        } else {
            null
        }
    }

    companion object {
        /**
         * Edges are null and zooms zero, so bounds() on this entry is always null.
         */
        fun missing(id: String): OfflineMapDraw = OfflineMapDraw(id, 0, 0, null, null, null, null, false, "", missing = true)
    }
}
