package app.veltaza.domain

/**
 * Place names for a report, keyed by map cell.
 */
data class DebriefPlaces(
    /** Did the report ask for place names at all (false = deliberately off). */
    val attempted: Boolean,
    /** Whether place names are available. */
    val available: Boolean,
    /** Plain words for the place line, shown when no names resolved. */
    val note: String,
    /** Short plain-text lines, in order. */
    val lines: List<String> = emptyList(),
    /** Resolved place names keyed by map cell. */
    val namesByCell: Map<String, String> = emptyMap(),
) {
    /**
     * Place name for a location, matched through its map cell within [radius].
     */
    fun nameNear(lat: Double, lon: Double, radius: Double = 90.0): String? =
        Geo.nameNear(lat, lon, namesByCell, radius)

    /**
     * Short area line: the distinct non-blank names; else [note]; "off" when place names
     * were not asked for.
     */
    fun areaLine(): String {
        // Checked first, so a report with place names turned off always reads "off", even when
        // namesByCell holds entries.
        if (!attempted) return "off"
        // Names are trimmed before distinct, so names that differ only by surrounding spaces merge
        // into one, and blank names drop out.
        val names = namesByCell.values.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        return if (names.isEmpty()) note else names.joinToString(" · ")
    }

    companion object {
        /** Place labels deliberately off. */
        val Off = DebriefPlaces(attempted = false, available = false, note = "off")
    }
}
