/*
 * Counts newly heard drone Remote ID identifiers on each scan pass and turns a burst of them into
 * a swarm episode, which it publishes as a notice and keeps in a capped history. A pass first
 * records the first-heard time, radio kind and type label of each qualifying sighting. It then
 * grows the live episode through continueEpisode, or tries to open one through maybeStart. All
 * state sits behind one lock that every public method takes, and beginSession wipes everything
 * before seeding its exclusions.
 */
package app.veltaza.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * True when there is no Remote ID, a fleet is given, and that fleet is one of
 * the non-empty set of quiet drone fleets.
 */
fun swarmQuietsFleetWatch(
    remoteId: String?,
    fleet: String?,
    quietDroneFleets: Set<String>,
): Boolean = quietDroneFleets.isNotEmpty() && remoteId == null && fleet != null && fleet in quietDroneFleets

/**
 * Detects drone swarms from Remote ID broadcasts.
 *
 * The counted unit is the trimmed Remote ID identifier of a sighting that belongs to one of the
 * drone fleets. Identifiers already known when the session begins are never counted.
 *
 * An episode is born when at least the minimum number of identifiers, not yet part of an
 * earlier episode, were first heard inside one counting window. While it lives, every further
 * identifier first heard since the start of that window joins it. It dies once no new member
 * has joined for the quiet span, and an identifier that was a member is never counted again.
 */
class RemoteIdSwarm {

    /**
     * Mutable state of the live episode: at is its start time, lastNewAt is when it last gained a
     * member, and announced is the member count last reported in an Outcome, compared against the
     * current size to decide notify.
     */
    class Episode(
        val at: Long,
        val minIds: Int,
        val windowMs: Long,
        var quietMs: Long,
        val members: LinkedHashSet<String>,
        var lastNewAt: Long,
        var showDialog: Boolean,
        var announced: Int,
    )

    data class TypeCount(val name: String, val count: Int)

    /**
     * What observers of notice see; windowSec is the window in whole seconds, and ble and wifi
     * count members per radio, so one heard on both radios is counted in each.
     */
    data class Notice(
        val showDialog: Boolean,
        val at: Long,
        val count: Int,
        val windowSec: Int,
        val ble: Int,
        val wifi: Int,
        val types: List<TypeCount> = emptyList(),
    ) {
        fun title() = LanguageText.text("ui.swarm.title")
        /**
         * Builds the headline, then one row per type under a blank line; a blank type name is
         * shown with the unknown label, which is how typesFor's unlabelled remainder appears.
         */
        fun body(): String {
            val head = LanguageText.text("ui.swarm.body", mapOf("n" to count.toString(), "s" to windowSec.toString()))
            if (types.isEmpty()) return head
            val rows = types.joinToString("\n") { t ->
                val name = t.name.ifBlank { LanguageText.text("ui.swarm.unknown") }
                "${t.count} $name"
            }
            return "$head\n\n$rows"
        }

        fun details() = LanguageText.text(
            "ui.swarm.details",
            mapOf("n" to count.toString(), "s" to windowSec.toString(), "b" to ble.toString(), "w" to wifi.toString()),
        )
    }

    /**
     * Result of one pass; quiet is true only while an episode is live after the pass, and
     * clearNote asks the caller to remove an earlier announcement.
     */
    data class Outcome(
        val beep: Boolean = false,
        val notify: Boolean = false,
        val clearNote: Boolean = false,
        val count: Int = 0,
        val windowSec: Int = 0,
        val ble: Int = 0,
        val wifi: Int = 0,
        val quiet: Boolean = false,
    )

    private val lock = Any()
    private var episode: Episode? = null
    /**
     * Identifier to the time of the first pass it was heard in; insertion order makes later scans
     * walk identifiers oldest first.
     */
    private val firstHeard = LinkedHashMap<String, Long>()
    private val excluded = HashSet<String>()
    /**
     * Bitmask per identifier of the radios it was heard on, BLE 1 and WIFI 2, so 3 means both.
     */
    private val kindBits = HashMap<String, Int>()
    private val typeOf = HashMap<String, String>()
    /**
     * Identifier to the start time of the episode it joined; entries outlive their episode, which
     * keeps former members out of every later count.
     */
    private val memberAt = HashMap<String, Long>()
    /**
     * Snapshot per episode, keyed by start time, capped at 40 entries.
     */
    private val bursts = ArrayList<SwarmBurst>()

    private val _notice = MutableStateFlow<Notice?>(null)
    val notice: StateFlow<Notice?> = _notice.asStateFlow()

    /**
     * Clears all prior session state first, then excludes each trimmed non-blank identifier; blank
     * ones are skipped.
     */
    fun beginSession(alreadyKnown: Collection<String>) {
        synchronized(lock) {
            clearLocked()
            alreadyKnown.forEach { id ->
                val key = id.trim()
                if (key.isNotEmpty()) excluded += key
            }
        }
    }

    fun endSession() {
        synchronized(lock) {
            clearLocked()
        }
    }

    /** Close the current alert. Counting continues until the quiet window expires. */
    fun dismiss() {
        // With no episode, as after previewSample, the notice is cleared outright; with a live one
        // the notice stays but its dialog flag drops, and later growth keeps it dropped because
        // publish copies that flag.
        synchronized(lock) {
            val live = episode
            if (live == null) {
                _notice.value = null
            } else if (live.showDialog) {
                live.showDialog = false
                publish(live)
            }
        }
    }

    fun previewSample() {
        synchronized(lock) {
            // Shows a fixed sample without creating an episode, so the next dismiss or endSession
            // clears it.
            _notice.value = Notice(
                true,
                System.currentTimeMillis(),
                8,
                19,
                7,
                3,
                listOf(
                    TypeCount("DJI", 5),
                    TypeCount("Autel", 2),
                    TypeCount("Skydio", 1),
                ),
            )
        }
    }

    fun quietsDroneClass(): Boolean = synchronized(lock) { episode != null }

    /** Start time of the swarm episode this identifier was counted in this session, if any. */
    fun memberAt(droneId: String?): Long? = synchronized(lock) {
        // Null, blank and whitespace-only ids all give null without a lookup.
        val key = droneId?.trim().orEmpty()
        if (key.isEmpty()) null else memberAt[key]
    }

    /** [memberAt] as the line the card shows, or null when this drone was never part of one. */
    fun memberLine(droneId: String?): String? =
        memberAt(droneId)?.let {
            LanguageText.text("ui.swarm.part", mapOf("time" to "${FloodBurst.clock(it)} UTC"))
        }

    /**
     * Returns a copy so callers never see later replacements or trimming.
     */
    fun bursts(): List<SwarmBurst> = synchronized(lock) { bursts.toList() }

    /**
     * Feed one scan pass and get back what, if anything, the decider should do.
     */
    fun pass(
        devices: List<Sighting>,
        droneFleetIds: Set<String>,
        now: Long,
        active: Boolean,
        minIds: Int,
        windowMs: Long,
        quietMs: Long,
        typeNames: Map<String, String> = emptyMap(),
    ): Outcome = synchronized(lock) {
        // Recording runs even when inactive, so identifiers first heard while off still carry that
        // earlier time once switched back on.
        if (droneFleetIds.isNotEmpty()) {
            for (sighting in devices) {
                // A sighting qualifies when any of its fleets is a drone fleet.
                if (sighting.fleetIds.none(droneFleetIds::contains)) continue
                val identifier = sighting.payloadUasId?.trim().orEmpty()
                if (identifier.isEmpty() || identifier in excluded) continue
                // Keeps the earliest time; hearing an identifier again never refreshes it.
                firstHeard.putIfAbsent(identifier, now)
                noteType(identifier, sighting, typeNames)
                // Every kind other than Wi-Fi is counted as BLE.
                val radio = if (sighting.kind == RadioKind.WIFI) WIFI else BLE
                kindBits[identifier] = (kindBits[identifier] ?: 0) or radio
            }
        }

        val live = episode
        // Turning off ends a live episode at once; the note needs clearing only if the episode was
        // ever announced.
        if (!active) {
            if (live == null) return@synchronized Outcome()
            val clearNote = live.announced > 0
            episode = null
            _notice.value = null
            return@synchronized Outcome(clearNote = clearNote)
        }
        if (live != null) return@synchronized continueEpisode(live, now, quietMs)

        maybeStart(now, minIds, windowMs, quietMs)
    }

    private fun continueEpisode(live: Episode, now: Long, quietMs: Long): Outcome {
        // Quiet span follows the current setting, while windowMs and minIds stay as they were at
        // the start.
        live.quietMs = quietMs
        // With at 100000 and windowMs 30000 the floor is 70000: an identifier first heard at 75000
        // or any time later joins, one from 60000 does not.
        val floor = live.at - live.windowMs
        var grown = false
        for ((identifier, heardAt) in firstHeard) {
            if (identifier in live.members || identifier in memberAt) continue
            if (heardAt >= floor) {
                live.members += identifier
                memberAt[identifier] = live.at
                grown = true
            }
        }
        // Only growth resets the quiet clock.
        if (grown) live.lastNewAt = now
        remember(live)

        val count = live.members.size
        val firstAnnounce = live.announced == 0
        val grew = count != live.announced
        if (grew) live.announced = count
        val (ble, wifi) = tallies(live.members)
        // Integer division truncates, so 45500 ms reports as 45 s.
        val windowSec = (live.windowMs / 1000L).toInt()
        // Example: lastNewAt 100000 and quietMs 120000 end the episode on the first pass at 220000
        // or later; that final Outcome still reports any growth from this same pass.
        if (now - live.lastNewAt >= live.quietMs) {
            val clearNote = live.announced > 0
            episode = null
            _notice.value = null
            return Outcome(
                beep = firstAnnounce,
                notify = grew,
                clearNote = clearNote,
                count = count,
                windowSec = windowSec,
                ble = ble,
                wifi = wifi,
            )
        }
        // Republishes every pass so counts and types stay current; the dialog flag is kept as is.
        publish(live)
        return Outcome(
            beep = firstAnnounce,
            notify = grew,
            count = count,
            windowSec = windowSec,
            ble = ble,
            wifi = wifi,
            quiet = true,
        )
    }

    private fun maybeStart(now: Long, minIds: Int, windowMs: Long, quietMs: Long): Outcome {
        // A zero or negative threshold or window never starts an episode.
        if (minIds <= 0 || windowMs <= 0) return Outcome()
        val fresh = ArrayList<String>()
        var opening = Long.MIN_VALUE
        for ((identifier, heardAt) in firstHeard) {
            // With now 200000 and windowMs 30000, first-heard 170000 counts and 169999 is too old;
            // times after now are skipped.
            if (identifier in memberAt || heardAt > now || now - heardAt > windowMs) continue
            fresh.add(identifier)
            // Tracks the latest arrival, which becomes lastNewAt so the quiet span runs from the
            // last new identifier rather than from the start.
            if (heardAt > opening) opening = heardAt
        }
        if (fresh.size < minIds) return Outcome()

        val members = LinkedHashSet(fresh)
        val live = Episode(
            at = now,
            minIds = minIds,
            windowMs = windowMs,
            quietMs = quietMs,
            members = members,
            lastNewAt = opening,
            showDialog = true,
            announced = members.size,
        )
        members.forEach { memberAt[it] = now }
        episode = live
        remember(live)
        publish(live)
        val (ble, wifi) = tallies(members)
        return Outcome(
            beep = true,
            notify = true,
            count = members.size,
            windowSec = (windowMs / 1000L).toInt(),
            ble = ble,
            wifi = wifi,
            quiet = true,
        )
    }

    private fun remember(live: Episode) {
        val (ble, wifi) = tallies(live.members)
        val burst = SwarmBurst(
            live.at,
            live.members.size,
            live.members.toList(),
            wifi,
            ble,
            live.minIds,
            live.windowMs,
            live.quietMs,
        )
        // Replacing by start time leaves one entry per episode, updated as it grows.
        val existing = bursts.indexOfFirst { it.at == burst.at }
        if (existing >= 0) bursts[existing] = burst else bursts.add(burst)
        // Drops the oldest episodes first once past 40.
        while (bursts.size > 40) bursts.removeAt(0)
    }

    private fun publish(live: Episode) {
        val (ble, wifi) = tallies(live.members)
        _notice.value = Notice(
            showDialog = live.showDialog,
            at = live.at,
            count = live.members.size,
            windowSec = (live.windowMs / 1000L).toInt(),
            ble = ble,
            wifi = wifi,
            types = typesFor(live.members),
        )
    }

    /**
     * A type sent in the payload always wins and overwrites; failing that, the first non-blank
     * name among the sorted non-Remote-ID fleets is stored, and only if no label exists yet.
     */
    private fun noteType(identifier: String, sighting: Sighting, typeNames: Map<String, String>) {
        val directPayloadType = sighting.payloadAircraft?.trim().orEmpty()
        if (directPayloadType.isNotEmpty()) {
            typeOf[identifier] = directPayloadType
            return
        }
        if (identifier in typeOf) return
        val label = sighting.fleetIds
            .asSequence()
            .filter { it != REMOTE_ID_FLEET }
            .sorted()
            .mapNotNull { typeNames[it]?.trim()?.takeIf(String::isNotEmpty) }
            .firstOrNull()
        if (label != null) typeOf[identifier] = label
    }

    private fun typesFor(identifiers: Collection<String>): List<TypeCount> {
        val counts = HashMap<String, Int>()
        for (identifier in identifiers) {
            val type = typeOf[identifier] ?: continue
            counts[type] = (counts[type] ?: 0) + 1
        }
        if (counts.isEmpty()) return emptyList()
        // Most common type first, ties by name.
        var labeled = counts.entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { TypeCount(it.key, it.value) }
        val learned = labeled.sumOf { it.count }
        // Members with no learned type become one blank-named row, so the rows add up to the
        // member count.
        val remainder = identifiers.size - learned
        if (remainder > 0) {
            labeled = labeled + TypeCount("", remainder)
        }
        return labeled
    }

    private fun tallies(identifiers: Collection<String>): Pair<Int, Int> {
        var ble = 0
        var wifi = 0
        for (identifier in identifiers) {
            // An identifier heard on both radios adds to both tallies, so ble plus wifi can exceed
            // the member count.
            val bits = kindBits[identifier] ?: 0
            if (bits and BLE != 0) ble++
            if (bits and WIFI != 0) wifi++
        }
        return ble to wifi
    }

    /**
     * Caller must hold the lock; this empties everything, exclusions included.
     */
    private fun clearLocked() {
        firstHeard.clear()
        excluded.clear()
        kindBits.clear()
        typeOf.clear()
        memberAt.clear()
        bursts.clear()
        episode = null
        _notice.value = null
    }

    companion object {
        const val DEFAULT_MIN_IDS = 5
        const val DEFAULT_WINDOW_SEC = 30
        const val DEFAULT_QUIET_MIN = 2
        const val MIN_IDS_LO = 3
        const val MIN_IDS_HI = 20
        const val WINDOW_LO = 10
        const val WINDOW_HI = 120
        const val WINDOW_STEP = 5
        const val QUIET_LO = 1
        const val QUIET_HI = 10

        /** Pull the stored swarm settings back inside their allowed ranges. */
        fun clamp(settings: AppSettings): AppSettings {
            // Each setting is clamped on its own, e.g. a swarmMinIds of 2 becomes 3 while the
            // other two stay.
            val ids = settings.swarmMinIds.coerceIn(MIN_IDS_LO, MIN_IDS_HI)
            val window = settings.swarmWindowSec.coerceIn(WINDOW_LO, WINDOW_HI)
            val quiet = settings.swarmQuietMin.coerceIn(QUIET_LO, QUIET_HI)
            // The same instance comes back when nothing changed; a copy is made only if a value
            // moved.
            return if (ids == settings.swarmMinIds && window == settings.swarmWindowSec && quiet == settings.swarmQuietMin) {
                settings
            } else {
                settings.copy(swarmMinIds = ids, swarmWindowSec = window, swarmQuietMin = quiet)
            }
        }

        private const val REMOTE_ID_FLEET = "fleet-remote-id"
        private const val BLE = 1
        private const val WIFI = 2
    }
}
