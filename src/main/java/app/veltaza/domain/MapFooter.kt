package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * What the readout under the map shows.
 */
@Serializable
enum class MapFooter {
    /**
     * Default enum serialization uses these names, so a renamed constant no longer decodes older
     * saved values.
     */
    OFF,
    GPS,
    GRID,
    ;

    /** The string key for this option's label. */
    val labelKey: String
        get() =
            when (this) {
                OFF -> "ui.off.label"
                GPS -> "map.position.gps"
                GRID -> "ui.grid"
            }
}
