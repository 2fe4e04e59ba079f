package app.veltaza.domain

/**
 * Everything the Cell places card shows.
 */
data class CellPlaceRoll(
    /** The places shown on the card. */
    val preview: List<CellPlace>,
    /** How many places are past [preview]'s cut. */
    val more: Int,
    /** The card's sections of places. */
    val sections: List<CellPlaceSection>,
)
