package app.veltaza.domain

/** One band of the place list with its places. */
data class CellPlaceSection(val band: CellPlaceBand, val places: List<CellPlace>)
