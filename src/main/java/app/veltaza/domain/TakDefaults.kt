package app.veltaza.domain

/** TAK destination defaults: the multicast group and port, the send pacing and the
 *  per-tick item cap, plus the SA receiver defaults. */
object TakDefaults {
    /** The TAK multicast group. */
    const val HOST = "239.2.3.1"
    /** Multicast port. */
    const val PORT = 10011
    const val MIN_INTERVAL_MS = 10_000L
    const val MOVE_M = 30.0
    /**
     * 120 s, twelve times the 10 s minimum interval.
     */
    const val STALE_MS = 120_000L
    const val MAX_PER_TICK = 24
    const val REMARKS_MAX = 800
    const val LOOPBACK = "127.0.0.1"
    /** The SA receiver's default host and port. */
    const val SA_HOST = "239.2.3.1"
    /**
     * Same group as HOST; only the port differs.
     */
    const val SA_PORT = 6969
}
