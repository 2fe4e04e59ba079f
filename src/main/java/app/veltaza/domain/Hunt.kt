package app.veltaza.domain

import kotlin.math.roundToLong

/**
 * The hunt's beep and vibrate rate: like a Geiger counter, the ticks come faster as the hunted
 * radio gets louder, so the user can walk toward it without looking at the screen.
 */
object Hunt {
    /** The slowest tick, at [QUIET_DBM] or weaker. */
    const val SLOWEST_MS = 1_500L
    /** The fastest tick, at [LOUD_DBM] or louder, and whenever the cue says very close. */
    const val FASTEST_MS = 120L
    const val QUIET_DBM = -100
    const val LOUD_DBM = -45

    /**
     * Milliseconds between ticks for the loudest current reading; null while there is nothing to
     * tick for: no measured reading, or a cue that is waiting, quiet or gone. In between the
     * interval runs linearly with the level, so -72 dBm ticks about every 800 ms.
     */
    fun tickIntervalMs(rssi: Int?, cue: HuntCue): Long? {
        if (rssi == null || !Rssi.measured(rssi)) return null
        if (cue == HuntCue.WAITING || cue == HuntCue.QUIET || cue == HuntCue.GONE) return null
        if (cue == HuntCue.VERY_CLOSE) return FASTEST_MS
        val t = ((rssi - QUIET_DBM).toDouble() / (LOUD_DBM - QUIET_DBM)).coerceIn(0.0, 1.0)
        return (SLOWEST_MS - (SLOWEST_MS - FASTEST_MS) * t).roundToLong()
    }
}
