package app.veltaza.ui

import app.veltaza.domain.PlaceMemory

/** Orders place records by their place count at [now], highest first. */
internal class PlaceCountComparator(
    private val now: Long,
) : Comparator<PlaceMemory.Record> {
    /**
     * Arguments are swapped to sort highest first.
     */
    override fun compare(
        first: PlaceMemory.Record,
        second: PlaceMemory.Record,
    ) = compareValues(
        PlaceMemory.placeCount(second, now),
        PlaceMemory.placeCount(first, now),
    )
}
