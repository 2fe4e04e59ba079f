package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A basemap drawn over another.
 */
@Serializable
enum class MapOverlay {
    /** Shaded relief, composited by multiply. */
    USGS_SHADED_RELIEF,

    /** Hydrography. */
    USGS_HYDRO,
    /**
     * Declaration order sets the order in ordered, key and joinCredit; reordering constants
     * changes stored keys and credits.
     */
    ;

    /**
     * The [MapBasemap] this draws.
     */
    val basemap: MapBasemap
        get() =
            when (this) {
                USGS_SHADED_RELIEF -> MapBasemap.USGS_SHADED_RELIEF
                USGS_HYDRO -> MapBasemap.USGS_HYDRO
            }

    /**
     * Whether this is composited by multiply.
     */
    val multiply: Boolean get() = this == USGS_SHADED_RELIEF

    /**
     * ordered keeps each entry at most once, so duplicates in the selection vanish. Selecting
     * {USGS_HYDRO, USGS_SHADED_RELIEF} gives the key "USGS_SHADED_RELIEF,USGS_HYDRO".
     */
    companion object {
        /** The selected overlays in declaration order, regardless of the order they were selected in. */
        fun ordered(selected: Collection<MapOverlay>): List<MapOverlay> = entries.filter { it in selected }

        /** A stable key for the selection, "none" when nothing is selected. */
        fun key(selected: Collection<MapOverlay>): String = ordered(selected).joinToString(",") { it.name }.ifEmpty { "none" }

        /**
         * [base] followed by the credits of the selected overlays.
         */
        fun joinCredit(
            base: String,
            selected: Collection<MapOverlay>,
        ): String {
            val names = ordered(selected).joinToString(" · ") { it.basemap.credit }
            // With no overlays, base is returned unchanged, without a trailing separator.
            return if (names.isEmpty()) base else "$base · $names"
        }
    }
}
