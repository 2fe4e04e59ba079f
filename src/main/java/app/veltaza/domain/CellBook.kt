package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Everything cell search remembers, serialised as one object.
 *
 * `format` names the kind of data this is.
 */
@Serializable
data class CellBook(
    val format: String = FORMAT,
    val places: List<CellPlace> = emptyList(),
    val episodes: List<CellEpisode> = emptyList(),
    val anchorLat: Double? = null,
    val anchorLon: Double? = null,
    /** Identities left out of the cell map. */
    val holds: List<CellHold> = emptyList(),
    val dropHeld: Boolean = false,
    val dropClearSince: Long = 0L,
    val nextPlace: Long = 1,
    val nextEpisode: Long = 1,
) {
    /**
     * Also the default for `format`. kotlinx.serialization leaves out properties equal to their
     * default unless encodeDefaults is set.
     */
    companion object {
        const val FORMAT = "veltaza-cells"
    }
}
