/*
 * Hold choices for GNSS zones. Each has a display label and a stale time in milliseconds, which
 * TakGnss.plan puts on the actions it returns.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class TakGnssHold {
    HOUR,
    HOURS_6,
    HOURS_24,
    UNTIL_DELETED,
    ;

    fun label(): String = when (this) {
        HOUR -> "1 hour"
        HOURS_6 -> "6 hours"
        HOURS_24 -> "24 hours"
        UNTIL_DELETED -> "Until deleted"
    }

    fun staleMs(): Long = when (this) {
        HOUR -> 60 * 60_000L
        HOURS_6 -> 6 * 60 * 60_000L
        HOURS_24 -> 24 * 60 * 60_000L
        UNTIL_DELETED -> 10 * 365L * 24 * 60 * 60_000L
    }
}
