package app.veltaza.domain

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

/** A Bluetooth pairing flood heard during a sit, kept for the debrief by the time it began. */
@Serializable
data class FloodBurst(val at: Long) {
    companion object {
        private val CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC)

        /** The UTC wall-clock time of an epoch-ms instant, e.g. "14:03:27", as the report lines print it. */
        fun clock(at: Long): String = CLOCK.format(Instant.ofEpochMilli(at))
    }
}
