package app.veltaza.domain

/**
 * Returns whether a row occupies a complete window slot: the row is non-empty, the window
 * is non-empty, and the row's range [start, start + count) lies wholly inside
 * [windowStart, windowEnd).
 */
fun rowFillsWindow(
    start: Int,
    count: Int,
    windowStart: Int,
    windowEnd: Int,
): Boolean = count > 0 && windowEnd > windowStart && start >= windowStart && start + count <= windowEnd
