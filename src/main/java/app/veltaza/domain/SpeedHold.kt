package app.veltaza.domain

// Recent GPS speed samples. highway() reports whether the latest fresh fix is fast and
// an unbroken run of fresh, fast samples reaches back at least HOLD_MS.
//
// Thread safety: note, known and highway may be called from different threads, so all
// access goes through one internal lock (ArrayDeque is not thread-safe).
class SpeedHold {

    data class Sample(val at: Long, val mps: Double)

    private val lock = Any()
    private val samples = ArrayDeque<Sample>()
    fun note(timeMs: Long, mps: Double): Unit = synchronized(lock) {
        /**
         * NaN, infinite and negative speeds are dropped, so they can neither start nor break a
         * fast run.
         */
        if (mps.isNaN() || mps.isInfinite() || mps < 0.0) return
        val last = samples.lastOrNull()
        /**
         * A sample older than the newest is ignored, which keeps the deque sorted by time for the
         * backward walk.
         */
        if (last != null && timeMs < last.at) return
        /**
         * A second sample at the same time replaces the first instead of sitting beside it.
         */
        if (last != null && timeMs == last.at) samples.removeLast()
        /**
         * This keeps HOLD_MS plus 12 s (72 s) of history, one stale gap more than a full hold
         * needs.
         */
        val cutoff = timeMs - HOLD_MS - STALE_MS
        samples.addLast(Sample(timeMs, mps))
        while (samples.isNotEmpty() && samples.first().at < cutoff) samples.removeFirst()
    }
    fun known(timeMs: Long): Boolean = synchronized(lock) {
        val last = samples.lastOrNull() ?: return false
        timeMs >= last.at && timeMs - last.at <= STALE_MS
    }
    fun highway(timeMs: Long): Boolean = synchronized(lock) {
        if (samples.isEmpty()) return false
        val last = samples.last()
        if (timeMs < last.at) return false
        if (timeMs - last.at > STALE_MS) return false
        if (last.mps < HIGHWAY_MPS) return false

        // Walk back while neighbouring samples stay close in time and fast.
        var i = samples.lastIndex
        while (i > 0) {
            val current = samples[i]
            val previous = samples[i - 1]
            // A gap over STALE_MS between neighbours ends the run even if both samples are fast.
            if (current.at - previous.at > STALE_MS) break
            if (previous.mps < HIGHWAY_MPS) break
            i--
        }
        // Example: fast samples every 5 s from 0 to 60 000 with timeMs 60 000 give 60 000 - 0 >=
        // HOLD_MS, so the result is true.
        return timeMs - samples[i].at >= HOLD_MS
    }

    companion object {
        const val HOLD_MS: Long = 60_000
        const val HIGHWAY_MPS: Double = 20.0
        const val STALE_MS: Long = 12_000
    }
}
