/*
 * Keeps one visible tracker banner plus a first-in-first-out queue of waiting notices, fed by
 * periodic scan polls. Each `hear` call advances the follow episodes through `TrackerWatch.follow`
 * and drops notices whose feed is off or whose episode has ended. It then queues the new notices,
 * skipping ids already present, and fills the slot only if it is empty. Dismissing a banner or
 * seeing a device clears the slot and promotes the next notice. All public methods hold one lock,
 * and observers read the slot through `notice`.
 */
package app.veltaza.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The tracker story: two banner feeds (following a hidden device; recurring
 * near your regular places), merged behind ONE slot so concurrent starts are
 * never dropped.
 */
class TrackerMonitor {

    /**
     * Every public method synchronizes on this, so polls, dismissals and seen-device calls never
     * interleave their updates to episodes, the queue and the slot.
     */
    private val lock = Any()

    /**
     * Carried between polls: `TrackerWatch.follow` receives the previous list and returns the
     * updated one.
     */
    private var episodes: List<TrackerWatch.Episode> = emptyList()
    /**
     * Ids are kept unique across this queue and the slot by `enqueue`.
     */
    private val pending = ArrayDeque<TrackerWatch.Notice>()

    private val _notice = MutableStateFlow<TrackerWatch.Notice?>(null)

    /** The live banner (follow or places), or null. */
    val notice: StateFlow<TrackerWatch.Notice?> = _notice.asStateFlow()

    /**
     * One scan poll: evaluate following, adopt the caller's place-fresh slice,
     * merge, and promote one into the slot. Returns the newly-shown notice, or
     * null when unchanged.
     */
    fun hear(
        hears: List<TrackerWatch.Hear>,
        mine: Set<String>,
        lat: Double?,
        lng: Double?,
        nowMillis: Long,
        follow: Boolean,
        places: Boolean,
        placeFresh: List<TrackerWatch.Notice>,
        pass: TrackerWatch.PassRule = TrackerWatch.PassRule(),
        bar: TrackerWatch.Bar = TrackerWatch.Bar.STANDARD,
    ): TrackerWatch.Notice? = synchronized(lock) {
        // This is captured before anything changes, so the return reports only a notice that
        // differs from the one shown on entry. For example, if "a" was shown before and after the
        // poll, the result is null.
        val baseId = _notice.value?.id
        if (!follow) {
            // Forgetting the episodes means that turning follow back on starts from scratch rather
            // than resuming old progress.
            episodes = emptyList()
            pending.removeAll { it.kind == TrackerWatch.Kind.FOLLOW }
            if (_notice.value?.kind == TrackerWatch.Kind.FOLLOW) _notice.value = null
        } else {
            val r = TrackerWatch.follow(
                episodes, hears, mine, lat, lng, nowMillis, enabled = true, pass = pass, bar = bar,
            )
            episodes = r.episodes
            // Follow notices whose episode is gone are dropped.
            val live = episodes.map { it.id }.toSet()
            pending.removeAll { it.kind == TrackerWatch.Kind.FOLLOW && it.id !in live }
            if (_notice.value?.kind == TrackerWatch.Kind.FOLLOW && _notice.value?.id !in live) {
                _notice.value = null
            }
            // The place slice rides along in this merge when places is on; otherwise an empty list
            // is merged.
            enqueue(TrackerWatch.merge(r.ready, if (places) placeFresh else emptyList()))
        }
        if (!places) {
            // Turning places off purges queued place notices and any place banner in the slot.
            pending.removeAll { it.kind == TrackerWatch.Kind.PLACES }
            if (_notice.value?.kind == TrackerWatch.Kind.PLACES) _notice.value = null
        } else if (!follow) {
            // Follow's merge already carried the place slice when on.
            enqueue(placeFresh)
        }
        // `promote` never replaces an occupied slot, so a banner kept from before yields null
        // here.
        promote()?.takeIf { it.id != baseId }
    }

    /** User dismissed the visible banner: mark it seen and promote the next. */
    fun dismissCurrent(): TrackerWatch.Notice? = synchronized(lock) {
        val cur = _notice.value ?: return null
        markSeen(cur)
        _notice.value = null
        promote()
    }

    /** This device was seen: drop it from slot and queue; returns the promoted
     *  next notice when it held the slot (possibly null), else null. */
    fun seenDevice(deviceKey: String): TrackerWatch.Notice? = synchronized(lock) {
        val cur = _notice.value?.deviceKey == deviceKey
        val queued = pending.any { it.deviceKey == deviceKey }
        if (!cur && !queued) return@synchronized null
        // Marks the matching episodes seen even when only a queued notice matched.
        episodes = episodes.map { if (it.deviceKey == deviceKey) it.copy(seen = true) else it }
        pending.removeAll { it.deviceKey == deviceKey }
        if (cur) {
            _notice.value = null
            promote()
        } else {
            null
        }
    }

    /** Clears every in-session story. */
    fun clear() = synchronized(lock) {
        episodes = emptyList()
        pending.clear()
        _notice.value = null
    }

    private fun markSeen(n: TrackerWatch.Notice) {
        pending.removeAll { it.id == n.id }
        episodes = episodes.map { if (it.id == n.id) it.copy(seen = true) else it }
    }

    /** Ids already shown or queued are skipped. */
    private fun enqueue(batch: List<TrackerWatch.Notice>) {
        val visible = HashSet<String>()
        _notice.value?.id?.let { visible += it }
        pending.forEach { visible += it.id }
        // `add` returns false for an id already seen, so duplicates within the batch are also
        // dropped and the first one wins.
        batch.forEach { if (visible.add(it.id)) pending.add(it) }
    }

    private fun promote(): TrackerWatch.Notice? {
        // The slot is filled only when empty, so a showing banner is never displaced by newer
        // notices.
        if (_notice.value == null) _notice.value = pending.removeFirstOrNull()
        return _notice.value
    }
}
