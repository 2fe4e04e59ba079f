package app.veltaza.domain

/** The "last seen" band a place falls into, oldest-last. */
enum class CellPlaceBand {
    /** Standing at it now. */
    HERE,
    /** Last seen earlier today. */
    TODAY,
    /** Seen within the last week. */
    WEEK,
    /** Anything older. */
    OLDER;
}
