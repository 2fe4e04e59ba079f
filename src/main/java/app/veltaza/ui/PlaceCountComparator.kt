package app.veltaza.ui

import app.veltaza.domain.PlaceMemory

/** Orders place records by their place count at [now], highest first. */
internal class PlaceCountComparator<T>(
    private val now: Long,
) : Comparator<T> {
    /**
     * Arguments are swapped to sort highest first; each item must be a PlaceMemory.Record or the
     * cast throws.
     */
    override fun compare(
        first: T,
        second: T,
    ) = compareValues(
        PlaceMemory.placeCount(second as PlaceMemory.Record, now),
        PlaceMemory.placeCount(first as PlaceMemory.Record, now),
    )
}
