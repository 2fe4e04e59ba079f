package app.veltaza.domain

/**
 * Pure time correlation. Relates the chipset clock time to UTC through the nanosecond
 * bias fields, with the GPS epoch (January 6, 1980) as the anchor.
 */
object GnssRawTime {
    /** GPS epoch in unix milliseconds: January 6, 1980 00:00:00 UTC. */
    const val GPS_UNIX_MS = 315_964_800_000L

    /** Leap seconds between GPS time and UTC. */
    const val LEAP_SECOND = 18

    /** Unix-millis of a raw measurement. */
    fun utcMillis(
        timeNanos: Long,
        fullBiasNanos: Long,
        biasNanos: Double,
        leapSeconds: Int,
    ): Long {
        // Example: a difference of 2_000_000_000 ns with zero bias and 18 leap seconds gives
        // GPS_UNIX_MS + 2_000 - 18_000.
        val gpsToledMs = (timeNanos - fullBiasNanos) / 1_000_000.0
        val tod = gpsToledMs - biasNanos / 1_000_000.0
        // toLong truncates the fractional milliseconds toward zero.
        return (GPS_UNIX_MS + tod - leapSeconds * 1_000.0).toLong()
    }
}
