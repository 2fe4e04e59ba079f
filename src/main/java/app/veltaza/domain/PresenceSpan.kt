package app.veltaza.domain

/** One stretch of time a radio stayed on the air; [end] is null while it is still heard. */
data class PresenceSpan(val start: Long, val end: Long?)
