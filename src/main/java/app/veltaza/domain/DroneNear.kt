package app.veltaza.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToInt

/**
 * "This drone is near me": Remote ID broadcasts carry each drone's reported position, the phone
 * measures the distance to its own fix, and each drone produces its own episode. Entering the
 * chosen band fires one alert and writes a mark naming the drone; leaving the band by a wider
 * margin ends the episode and writes the closest approach.
 *
 *  - Only sightings in the REMOTE_ID_FLEET count, never your own devices.
 *  - Distances are measured only against a trustworthy own fix (fresh and accurate enough);
 *    without one no alerts fire.
 */
class DroneNear {

    // ── screen-visible ─────────────────────────────────────────────────────────────
    /** Per-id chip text for every drone currently within the band, keyed by Remote ID id. */
    private val _chips = MutableStateFlow<Map<String, String>>(emptyMap())
    val chips: StateFlow<Map<String, String>> = _chips.asStateFlow()

    private val lock = Any()
    /** Marks written this session, capped at the most recent 40. */
    private val saved = ArrayList<DroneNearMark>()

    // ── episodes (keyed by the payload Remote ID id) ────────────────────────────────

    private class Latch(
        /** The configured distance whose band opened the episode. */
        val settingM: Int,
        /** The aircraft's label, frozen at entry. */
        val name: String,
        var closestM: Double,
        var closestAt: Long,
        var closestWritten: Boolean,
    )

    private val latches = HashMap<String, Latch>()
    /** Ids measured outside the band; pruned to the current sightings. */
    private val outside = HashSet<String>()

    // ── public ────────────────────────────────────────────────────────────────────────

    /** One pass over the live sightings. Clears every chip and episode when the feature is off. */
    fun pass(
        devices: List<Sighting>,
        names: Map<String, String>,
        mineKeys: Set<String>,
        now: Long,
        /** The configured distance; 0 = alerting off. */
        settingM: Int,
        fix: GpsAccFix?,
    ): DroneNearOutcome = synchronized(lock) {
        // Any value outside CHOICES, such as 300, disarms exactly like 0.
        if (settingM !in CHOICES || settingM == 0) {
            // Disarmed: drop all episodes and chips silently.
            latches.clear()
            outside.clear()
            _chips.value = emptyMap()
            return@synchronized DroneNearOutcome()
        }
        val canMeasure = measurable(fix, now)

        // Collect the candidates. The newest fresh payload is kept per Remote ID id; the
        // timestamps guard against samples that are too old or from the future.
        val ids = LinkedHashSet<String>()
        val samples = HashMap<String, Sample>()
        for (d in devices) {
            if (d.gone || d.key in mineKeys) continue
            if (REMOTE_ID_FLEET !in d.fleetIds) continue
            val id = d.payloadUasId?.trim().orEmpty()
            if (id.isEmpty()) continue
            ids.add(id)
            val at = d.payloadAt ?: continue
            // Samples older than FRESH_MS, or stamped more than 5 s ahead of now, are dropped. The
            // id was already added above, so a drone with a stale or coordless payload still
            // counts as present and its episode stays open.
            if (now - at > FRESH_MS || at > now + 5_000L) continue
            if (!PayloadLocation.validCoord(d.payloadLat, d.payloadLon)) continue
            val prior = samples[id]
            // Only strictly older samples are skipped, so on a timestamp tie the later sighting in
            // the list wins.
            if (prior != null && at < prior.at) continue
            samples[id] = Sample(at, d.payloadLat!!, d.payloadLon!!, nameOf(d, names))
        }

        val marks = ArrayList<DroneNearMark>()
        val fires = ArrayList<DroneNearFire>()

        // An aircraft no longer in the sightings closes its episode immediately.
        for (id in latches.keys.filter { it !in ids }) {
            val episode = latches.remove(id) ?: continue
            outside.remove(id)
            // An episode closed because its drone left the sightings still gets its closest mark,
            // dated at the closest fix.
            if (!episode.closestWritten) marks.add(closestMark(episode))
        }
        // Keeps outside disjoint from latches and limited to present ids, so holdsBookmark sees
        // only current state.
        outside.retainAll(ids)

        val chipMap = HashMap<String, String>()
        val label = settingLabel(settingM)
        for (id in ids) {
            val s = samples[id] ?: continue
            val fix = fix ?: continue
            // Without a trustworthy fix, episodes neither open nor close, but no chips are
            // produced either, so chips vanish while episodes stay latched.
            if (!canMeasure) continue // no trustworthy measurement, no guess — transitions wait
            val dist = Geo.meters(fix.lat, fix.lon, s.lat, s.lon)
            // The chip follows the plain band, while the episode ends only past REARM times it.
            // With 250 m, a drone at 300 m has no chip, keeps its episode and fires no new alert;
            // it must pass 375 m to re-arm.
            if (dist <= settingM.toDouble()) {
                chipMap[id] = LanguageText.text("ui.near.chip", mapOf("distance" to label))
            }

            val episode = latches[id]
            if (episode == null) {
                if (dist > settingM.toDouble()) {
                    outside.add(id) // measured, out of band: an episode opens only on entry
                    continue
                }
                // The entry distance seeds the closest approach, so an episode always has a
                // closest value to write.
                latches[id] = Latch(settingM, s.name, dist, s.at, closestWritten = false)
                outside.remove(id)
                fires.add(fire(id, s.name, label, dist))
                // The entry mark carries the band in settingM; closest marks carry 0 and
                // closest = true, which keeps the two kinds apart.
                marks.add(
                    DroneNearMark(
                        at = now, name = s.name, settingM = settingM,
                        measuredM = dist.roundToInt().coerceAtLeast(0), closest = false,
                    ),
                )
            } else {
                // The episode ends only beyond REARM times the band.
                if (dist > settingM.toDouble() * REARM) {
                    // After closeOpen the closest mark is already written, so leaving the band
                    // writes no second one.
                    if (!episode.closestWritten) marks.add(closestMark(episode))
                    latches.remove(id)
                    outside.add(id)
                } else if (dist < episode.closestM) {
                    episode.closestM = dist
                    episode.closestAt = s.at
                }
            }
        }
        _chips.value = chipMap
        keep(marks)
        DroneNearOutcome(fires, marks)
    }

    fun marks(): List<DroneNearMark> = synchronized(lock) { saved.toList() }

    /**
     * Whether this rule holds the device's bookmark: true while its episode is open, false once
     * it was measured outside the band, otherwise only during the first [HOLD_MS] of its latest
     * presence.
     */
    fun holdsBookmark(device: Sighting, mineKeys: Set<String>, now: Long, settingM: Int): Boolean =
        synchronized(lock) {
            if (settingM == 0 || device.key in mineKeys) return@synchronized false
            val id = device.payloadUasId?.trim().orEmpty()
            when {
                REMOTE_ID_FLEET !in device.fleetIds -> false
                // Latched ids are removed from outside on entry, so the order of these two checks
                // never hides an episode.
                id.isNotEmpty() && id in latches -> true
                id.isNotEmpty() && id in outside -> false
                else -> {
                    val start = device.presence.lastOrNull()?.start ?: device.firstSeen
                    // A start of 0 or less means no known start; it would otherwise hold for the
                    // whole first HOLD_MS after the epoch, so it only holds while now itself is
                    // that small.
                    if (start <= 0L && now > HOLD_MS) false else now - start < HOLD_MS
                }
            }
        }

    /** Open episodes without a closest-approach mark get one, dated at their closest fix (or [now] if unknown). */
    fun closeOpen(now: Long): List<DroneNearMark> {
        val out = ArrayList<DroneNearMark>()
        // Marks are collected and kept under the lock but returned after releasing it.
        synchronized(lock) {
            for (episode in latches.values) {
                if (episode.closestWritten) continue
                // A closestAt of 0 or less means no usable time, so the mark is dated now.
                out.add(closestMark(episode, episode.closestAt.takeIf { it > 0 } ?: now))
                episode.closestWritten = true
            }
            keep(out)
        }
        return out
    }

    // ── internals ────────────────────────────────────────────────────────────────────

    private fun keep(marks: List<DroneNearMark>) {
        if (marks.isEmpty()) return
        saved.addAll(marks)
        // Oldest marks are dropped first, so saved always holds the most recent 40 in order.
        while (saved.size > 40) saved.removeAt(0)
    }

    private fun fire(id: String, name: String, label: String, dist: Double): DroneNearFire =
        DroneNearFire(
            uasId = id,
            title = LanguageText.text("ui.near.title", mapOf("distance" to label)),
            body = LanguageText.text(
                "ui.near.body",
                mapOf("name" to name, "d" to Geo.distanceText(dist)),
            ),
            noteId = 0x4E000000 or (id.hashCode() and 0x00FFFFFF),
        )

    private fun closestMark(episode: Latch, at: Long = episode.closestAt): DroneNearMark {
        episode.closestWritten = true
        return DroneNearMark(
            at = at, name = episode.name, settingM = 0,
            measuredM = episode.closestM.roundToInt().coerceAtLeast(0), closest = true,
        )
    }

    private data class Sample(val at: Long, val lat: Double, val lon: Double, val name: String)

    companion object {
        /** The selectable distances; [CHOICES] adds 0 for off. */
        val DISTANCES: Set<Int> = setOf(100, 250, 500, 1_000)
        val CHOICES: Set<Int> = DISTANCES + 0

        /** The default pick. */
        const val DEFAULT_M: Int = 250

        /** Maximum age of a drone payload sample. */
        const val FRESH_MS: Long = 10_000L

        /** Re-arm margin: an episode ends only beyond this multiple of the band. */
        private const val REARM = 1.5

        const val HOLD_MS: Long = 10_000L

        /** Own-fix accuracy limit for measuring. */
        const val PHONE_ACC_M: Float = 50f

        /** Maximum age of the phone's own fix. */
        const val PHONE_MAX_AGE_MS: Long = 30_000L

        /** Fleet id of Remote ID broadcasts. */
        const val REMOTE_ID_FLEET = "fleet-remote-id"

        /** Keeps droneNearM a valid distance or 0, and droneNearPick a valid distance. */
        fun clamp(settings: AppSettings): AppSettings {
            // An invalid live distance, such as 300, becomes 0; the pick then falls back to a
            // valid stored pick or DEFAULT_M.
            val armed = if (settings.droneNearM in DISTANCES) settings.droneNearM else 0
            // pick must always name a real distance so the toggle can re-arm from it.
            val pick = when {
                armed != 0 -> armed
                settings.droneNearPick in DISTANCES -> settings.droneNearPick
                else -> DEFAULT_M
            }
            if (settings.droneNearM == armed && settings.droneNearPick == pick) return settings
            return settings.copy(droneNearM = armed, droneNearPick = pick)
        }

        /** The master toggle: on arms the rule at the remembered [AppSettings.droneNearPick], off disarms it; pick is kept. */
        fun armed(settings: AppSettings, on: Boolean): AppSettings {
            val current = clamp(settings)
            // After clamp the pick is always in DISTANCES, so switching on always arms a real
            // band.
            return if (on) current.copy(droneNearM = current.droneNearPick)
            else current.copy(droneNearM = 0)
        }

        /** A pick tap: while disarmed it only remembers the choice; while armed it also moves the live band. */
        fun pick(settings: AppSettings, choice: Int): AppSettings {
            // An invalid choice changes nothing but still returns normalised settings.
            if (choice !in DISTANCES) return clamp(settings)
            val current = clamp(settings)
            return if (current.droneNearM == 0) {
                current.copy(droneNearPick = choice)
            } else {
                current.copy(droneNearM = choice, droneNearPick = choice)
            }
        }

        /** "1 km" / "500 m" — the human label for a setting. */
        fun settingLabel(settingM: Int): String =
            if (settingM >= 1_000) LanguageText.text("ui.near.km", mapOf("n" to (settingM / 1_000).toString()))
            else LanguageText.text("ui.near.m", mapOf("n" to settingM.toString()))

        /**
         * Why there is no alert, as a line for the settings page: a waiting line when the own
         * fix is missing, unusable or not fresh, an accuracy line when it is too coarse, and
         * null when measuring works or the rule is off.
         */
        fun diag(settingM: Int, ownFix: GpsAccFix?, now: Long): String? {
            if (settingM == 0) return null
            val fix = ownFix
            // Mirrors measurable, so the page shows a reason exactly when pass cannot measure; a
            // fix more than 5 s in the future counts as not fresh.
            if (fix == null || fix.accuracyM.isInfinite() || fix.accuracyM.isNaN() ||
                now - fix.at > PHONE_MAX_AGE_MS || now - fix.at < -5_000L
            ) {
                return LanguageText.text("ui.near.wait")
            }
            return if (fix.accuracyM > PHONE_ACC_M) {
                // Floored above the threshold so the shown value never contradicts the condition.
                val shown = fix.accuracyM.roundToInt().coerceAtLeast(PHONE_ACC_M.toInt() + 1)
                LanguageText.text("ui.near.wide", mapOf("acc" to shown.toString()))
            } else {
                null
            }
        }

        /**
         * Is the own fix trustworthy enough to measure against? NaN/Infinity mean "no usable
         * value"; the fix must also be accurate enough and fresh.
         */
        private fun measurable(fix: GpsAccFix?, now: Long): Boolean =
            fix != null && !fix.accuracyM.isInfinite() && !fix.accuracyM.isNaN() &&
                fix.accuracyM <= PHONE_ACC_M &&
                now - fix.at <= PHONE_MAX_AGE_MS && now - fix.at >= -5_000L

        /**
         * The alert's name: the payload's aircraft name, then the name of the first other fleet
         * (sorted by id), then the Remote ID fleet's name, last resort a generic word.
         */
        private fun nameOf(device: Sighting, names: Map<String, String>): String {
            device.payloadAircraft?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            device.fleetIds
                .filter { it != REMOTE_ID_FLEET }
                .sortedBy { it }
                .firstNotNullOfOrNull { id -> names[id]?.trim()?.takeIf { it.isNotEmpty() } }
                ?.let { return it }
            return names[REMOTE_ID_FLEET]?.trim()?.takeIf { it.isNotEmpty() } ?: "Remote ID"
        }
    }
}
