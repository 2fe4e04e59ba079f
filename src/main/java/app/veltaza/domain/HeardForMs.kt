package app.veltaza.domain

/** How long the radio has been on the air this session: first to last heard, never negative. */
fun Sighting.heardForMs(): Long = (lastSeen - firstSeen).coerceAtLeast(0L)
