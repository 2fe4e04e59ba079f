package app.veltaza.domain

/**
 * Raw GNSS track recorder. Samples before an episode are kept in a pre-roll buffer bounded
 * to [preRollMs] and [maxBuffered]. The file opens on an episode, continues while episodes
 * occur and for the [tailMs] after the last one, then closes. Privacy mode drops the file,
 * OFF closes it. If opening fails, [failOpen] resets to buffering only.
 * Pure and clock-free; the caller acts on the returned commands.
 */
class GnssRawSession(
    private val preRollMs: Long = PRE_ROLL_MS,
    private val tailMs: Long = TAIL_MS,
    private val maxBuffered: Int = MAX_BUFFERED,
) {
    private val buffer = ArrayDeque<GnssRawSample>()
    private var writing = false
    private var episodeAt = 0L

    /** One cycle in; the follower acts on the returned command. */
    fun onSample(sample: GnssRawSample, episode: Boolean, mode: GnssRawMode): GnssRawCommand {
        when (mode) {
            // The mode is checked before the episode, so PRIVACY or OFF wins even on an episode
            // sample.
            GnssRawMode.PRIVACY -> return stop(discard = true)
            GnssRawMode.OFF -> return stop(discard = false)
            else -> Unit
        }
        if (episode) {
            // Every episode sample restarts the tail window.
            episodeAt = sample.wallMs
            if (!writing) {
                // Trim first, so the opened file starts at most preRollMs before this episode.
                trim(sample.wallMs)
                val pre = buffer.toList()
                buffer.clear()
                writing = true
                return GnssRawCommand.Open(pre + sample)
            }
            return GnssRawCommand.Append(sample)
        }
        if (writing) {
            // Strict greater-than: with an episode at 100_000 and a 30_000 tail, samples up to
            // 130_000 are appended and 130_001 closes.
            return if (sample.wallMs > episodeAt + tailMs) {
                writing = false
                buffer.clear()
                // The closing sample seeds the next pre-roll instead of being lost.
                buffer.add(sample)
                GnssRawCommand.Close
            } else {
                GnssRawCommand.Append(sample)
            }
        }
        trim(sample.wallMs)
        buffer.add(sample)
        // The count cap applies after the time trim, so dense sampling can keep less than
        // preRollMs.
        while (buffer.size > maxBuffered) buffer.removeFirst()
        return GnssRawCommand.None
    }

    /** Privacy/master-off/stop: abandon buffer and any open file. */
    fun stop(discard: Boolean): GnssRawCommand {
        buffer.clear()
        if (!writing) return GnssRawCommand.None
        writing = false
        episodeAt = 0L
        return if (discard) GnssRawCommand.Drop else GnssRawCommand.Close
    }

    /** Fail-open: the opener said no, stay in detections-only. */
    fun failOpen() {
        writing = false
        episodeAt = 0L
        buffer.clear()
    }

    private fun trim(nowMs: Long) {
        val cutoff = nowMs - preRollMs
        while (buffer.isNotEmpty() && buffer.first().wallMs < cutoff) buffer.removeFirst()
    }

    companion object {
        /** Pre-roll kept in memory before an episode opens the file. */
        const val PRE_ROLL_MS = 60_000L

        /** Post-episode tail before the file closes. */
        const val TAIL_MS = 30_000L

        /** Hard cap on the number of buffered pre-roll samples. */
        const val MAX_BUFFERED = 240

        /** Per-track byte cap. */
        const val CAP_BYTES = 20L * 1024 * 1024
    }
}
