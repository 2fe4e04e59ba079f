package app.veltaza.domain

/** Everything one pass through the cells produces. */
data class CellStep(
    val book: CellBook,
    val fresh: List<CellEpisode> = emptyList(),
    val reading: CellReading = CellReading(),
)
