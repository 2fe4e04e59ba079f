package app.veltaza.domain

/**
 * What the Save log export writes. Kinds marked [sitOnly] ([GEOJSON], [ATAK], [COLLECTION])
 * are only kept by [fromSaved] when they are allowed.
 */
enum class LogExportKind(val titleKey: String, val sitOnly: Boolean = false) {
    LOG_CSV("export.log.csv"),
    LOG_JSONL("export.log.jsonl"),
    GPX("export.gpx"),
    KML("export.kml"),
    GEOJSON("export.geojson", sitOnly = true),
    WIGLE("export.wigle"),
    ATAK("export.atak", sitOnly = true),
    COLLECTION("export.collection", sitOnly = true);

    fun label(): String = LanguageText.text(titleKey)

    /**
     * Restores a saved kind by name. Unknown names, and [sitOnly] kinds when [sitOnly] is not
     * allowed, fall back to [LOG_CSV].
     */
    companion object {
        fun fromSaved(kind: String, sitOnly: Boolean): LogExportKind {
            // Matching is exact and case-sensitive on the entry name, so a renamed entry makes
            // saved values fall back to LOG_CSV.
            val requested = LogExportKind.entries.firstOrNull { it.name == kind } ?: LOG_CSV
            // For example, "ATAK" with sitOnly false yields LOG_CSV.
            return if (sitOnly || !requested.sitOnly) requested else LOG_CSV
        }
    }
}
