package app.veltaza.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Watches one radio ([kind]) for a flood: a burst of new radios with random addresses, as a
 * pairing-request spammer (BLE) or a beacon spammer (Wi-Fi) makes. An episode starts once
 * [START_COUNT] such radios arrive within [WINDOW_MS] and ends once arrivals fall under
 * [END_COUNT] a window for [QUIET_MS]. The radios of an episode are offered for hiding ([hide]),
 * a tally line is shown while it runs and for [QUIET_MS] after ([notice]), and while a sit is open
 * each episode is kept for the debrief as a [FloodBurst].
 */
class PairingFlood(private val kind: RadioKind) {

    /** The radios to hide from the live list, and whether an episode is running now. */
    data class FloodHide(val episodeOn: Boolean, val keys: Set<String>)

    /** The tally of one episode: [count] flood radios since [since]; [ended] once it is over. */
    data class Notice(val kind: RadioKind, val count: Int, val since: Long, val ended: Boolean) {
        /** e.g. "BLE flood: 57 new radios since 14:03:27 UTC"; "ended" is added once it is over. */
        fun line(): String =
            "${if (kind == RadioKind.BLE) "BLE" else "Wi-Fi"} flood: $count new radios since ${FloodBurst.clock(since)} UTC" +
                if (ended) ", ended" else ""
    }

    private val lock = Any()
    private val arrivals = ArrayDeque<Pair<Long, String>>()
    private val keys = LinkedHashSet<String>()
    private var episodeStart = 0L
    private var episodeOn = false
    private var quietSince = 0L
    private var endedAt = 0L
    private var sitOpen = false
    private val bursts = ArrayList<FloodBurst>()

    private val _hide = MutableStateFlow(FloodHide(false, emptySet()))
    val hide: StateFlow<FloodHide> = _hide.asStateFlow()

    private val _notice = MutableStateFlow<Notice?>(null)
    val notice: StateFlow<Notice?> = _notice.asStateFlow()

    /** Opening a sit starts its list of bursts afresh; an episode already running counts for it. */
    fun setSitOpen(open: Boolean) = synchronized(lock) {
        if (open && !sitOpen) {
            bursts.clear()
            if (episodeOn) bursts += FloodBurst(episodeStart)
        }
        sitOpen = open
    }

    /** The episodes heard while the current (or last) sit was open, oldest first. */
    fun bursts(): List<FloodBurst> = synchronized(lock) { bursts.toList() }

    /** One hearing of a radio; only the first hearing of a randomized radio of [kind] counts. */
    fun hear(s: Sighting) = synchronized(lock) {
        val now = s.lastSeen
        if (s.kind == kind && s.randomized && s.hitCount == 1) {
            arrivals.addLast(now to s.key)
            if (episodeOn) keys += s.key
        }
        while (arrivals.isNotEmpty() && now - arrivals.first().first > WINDOW_MS) arrivals.removeFirst()
        if (!episodeOn && arrivals.size >= START_COUNT) {
            episodeOn = true
            episodeStart = arrivals.first().first
            quietSince = 0L
            endedAt = 0L
            keys.clear()
            arrivals.forEach { keys += it.second }
            if (sitOpen) bursts += FloodBurst(episodeStart)
        } else if (episodeOn) {
            if (arrivals.size >= END_COUNT) quietSince = 0L
            else if (quietSince == 0L) quietSince = now
            else if (now - quietSince >= QUIET_MS) {
                episodeOn = false
                endedAt = now
            }
        }
        if (!episodeOn && endedAt > 0 && now - endedAt >= QUIET_MS) {
            keys.clear()
            endedAt = 0L
        }
        // Nothing to tell while no episode runs or lingers.
        if (episodeOn || endedAt > 0 || _notice.value != null) publish()
    }

    private fun publish() {
        _hide.value = FloodHide(episodeOn, keys.toSet())
        _notice.value = if (episodeOn || endedAt > 0) Notice(kind, keys.size, episodeStart, !episodeOn) else null
    }

    private companion object {
        const val WINDOW_MS = 10_000L
        const val START_COUNT = 25
        const val END_COUNT = 5
        const val QUIET_MS = 30_000L
    }
}
