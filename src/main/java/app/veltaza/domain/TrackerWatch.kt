package app.veltaza.domain

import java.util.Locale

/**
 * The tracker monitor, working on the scanned [Sighting]s plus their raw packet ([RadioFacts]):
 *
 *  1. **Follow**: a tracker read as separated that we keep hearing across enough places or time.
 *     Keyed by the reading's identity, not only the current address.
 *  2. **Separated hits**: trackers (DULT, SmartTag, FindHub, Find My) that read as *Separated* from
 *     their owner right now, as opposed to *Near*.
 *  3. **Places**: retained devices logged at several distinct spots.
 *
 * Pure logic: every rule is a function of explicit inputs (hearings, episode state, place rows).
 */
object TrackerWatch {

    /** Distinct spots an episode needs before a follow notice, unless the pass rule waives it on a highway. */
    const val FOLLOW_PLACES = 3

    /** How long an episode must run before it can raise a follow notice. */
    const val FOLLOW_MS = 30 * 60_000L

    /** Distinct spots a retained device needs for a places notice; low sensitivity asks three. */
    const val PLACES_MIN = 2

    /** A kept episode this long without a receipt is gone; the next hearing starts a fresh run/timer. */
    const val GAP_MS = 20 * 60_000L

    /** Most covered time credited per hearing; also how close a hearing must be to extend the last run. */
    const val CREDIT_MS = 60_000L

    /** Covered time an episode needs before the time gate lets it through. */
    const val COVER_MIN_MS = 15 * 60_000L

    /** A location at least this far from every kept spot becomes a separate spot. */
    const val APART_M = 100.0

    /** Recent coverage is judged against one rolling quarter hour, not stretched across the whole follow. */
    const val RECENT_MS = 15 * 60_000L

    /** Any gap this wide inside recent coverage fails the time gate. */
    const val RECENT_GAP_MS = 5 * 60_000L

    enum class Kind { FOLLOW, PLACES }

    /** What a follow notice needs, by [TrackerSensitivity]: how long the episode runs and at how many spots. */
    enum class Bar(val followMs: Long, val places: Int) {
        LOW(45 * 60_000L, 4),
        STANDARD(FOLLOW_MS, FOLLOW_PLACES),
        HIGH(15 * 60_000L, 2),
    }

    /** A tracker's advertised state: separated from its owner, or near it. */
    enum class Sep { SEPARATED, NEAR }

    /** One device heard in the current scan, with its raw packet. */
    data class Hear(
        val device: Sighting,
        val packet: RadioFacts,
        /** Fleet names this device carries. */
        val fleetNames: List<String> = emptyList(),
        /** The user's own saved label for this device, if any. */
        val custom: String? = null,
    )

    /** A span of consecutive hearings of one tracker. */
    data class HearRun(val start: Long, val end: Long)

    /** A location where a tracker was heard. */
    data class Spot(val lat: Double, val lon: Double)

    /** A tracker heard in the separated state, with its current address and signal strength. */
    data class SeparatedHit(val mac: String, val rssi: Int)

    /** An ongoing hearing of one tracker. */
    data class Episode(
        val id: String,
        val deviceKey: String,
        val name: String,
        val mac: String,
        val rssi: Int,
        val startedAt: Long,
        val lastHeard: Long,
        /** Distinct places heard, each at least [APART_M] from the others. */
        val spots: List<Spot> = emptyList(),
        val seen: Boolean = false,
        /** A follow notice was already raised for this episode. */
        val raised: Boolean = false,
        /** Time credited across hearings, at most [CREDIT_MS] per hearing. */
        val coveredMs: Long = 0L,
        val lastCreditAt: Long = 0L,
        /** Hearing runs ending within the last [RECENT_MS]. */
        val runs: List<HearRun> = emptyList(),
    )

    /** A notice earned this scan: follow = a tracker that kept you company, places = one logged at several spots. */
    data class Notice(
        val id: String,
        val kind: Kind,
        val deviceKey: String,
        val name: String,
        val mac: String,
        val rssi: Int,
        /** Minutes the episode had run at the moment notified. */
        val minutes: Int = 0,
        /** Distinct places heard. */
        val places: Int = 0,
        /** Place count of a matching places notice, attached by [merge]. */
        val alsoPlaces: Int = 0,
        /** Where the device was heard. */
        val stops: List<Spot> = emptyList(),
        /** The sensitivity a places notice was judged at. */
        val sensitivity: TrackerSensitivity = TrackerSensitivity.STANDARD,
    )

    /** The pass rule's snapshot for the notice decision; only when [active] does it apply. */
    data class PassRule(
        val on: Boolean = false,
        val performance: Boolean = false,
        val speedKnown: Boolean = false,
        val highway: Boolean = false,
    ) {
        /**
         * All three must hold. Without a known speed, the pass rule neither waives spots nor adds
         * the time gate.
         */
        val active: Boolean get() = on && performance && speedKnown
    }

    data class FollowResult(val episodes: List<Episode>, val ready: List<Notice>)

    /** A retained device and the distinct spots it was logged at. */
    data class PlaceRow(
        val id: String,
        val deviceKey: String,
        val name: String,
        val mac: String,
        val rssi: Int,
        /** Distinct spot-loggings. */
        val count: Int,
        val stops: List<Spot> = emptyList(),
    )

    /** The eligible place ids and the notices for those not seen before. */
    data class PlaceResult(val seen: Set<String>, val fresh: List<Notice>)

    /** The derived reading: an identity (`ble:<mac>` / `smarttag:<privacyId>`) + its state. */
    data class Read(val id: String, val state: Sep)

    /** BLE trackers not in [mine] that read as separated right now. */
    fun separatedHits(
        hears: List<Hear>,
        mine: Set<String>,
    ): List<SeparatedHit> = buildList {
        /**
         * Only BLE devices not in mine are examined. Near or unread devices are skipped, and
         * duplicates are not merged.
         */
        hears.forEach { hear ->
            if (hear.device.kind == RadioKind.BLE && hear.device.key !in mine) {
                val read = read(hear) ?: return@forEach
                if (read.state != Sep.SEPARATED) return@forEach
                add(
                    SeparatedHit(
                        hear.device.mac,
                        hear.device.rssi,
                    ),
                )
            }
        }

    }

    /**
     * Advance the episodes with this scan's hearings: own devices drop their episodes, a Near reading
     * ends one, a Separated reading starts or extends one, and an unread hearing refreshes episodes
     * matching its address or key. Returns the episodes and the follow notices that became due.
     */
    fun follow(
        episodes: List<Episode>,
        hears: List<Hear>,
        mine: Set<String>,
        lat: Double?,
        lon: Double?,
        now: Long,
        enabled: Boolean,
        pass: PassRule = PassRule(),
        bar: Bar = Bar.STANDARD,
    ): FollowResult {
        // Disabled returns no episodes, so all running episodes are discarded and re-enabling
        // starts from scratch.
        if (!enabled) return FollowResult(emptyList(), emptyList())
        // Episodes silent for more than GAP_MS are dropped before this scan is applied, so a later
        // hearing restarts startedAt, coverage and the raised flag.
        val byId = episodes.filter { now - it.lastHeard <= GAP_MS }.associateBy { it.id }.toMutableMap()
        hears.forEach { hear ->
            if (hear.device.kind != RadioKind.BLE) return@forEach
            if (hear.device.key in mine) {
                // Own devices clear every episode sharing the key or address, including SmartTag
                // episodes whose id is not the address.
                byId.entries.removeAll { (_, e) -> e.deviceKey == hear.device.key || e.mac == hear.device.mac }
                return@forEach
            }
            val read = read(hear)
            when {
                // A Near reading ends only the episode with the same reading id.
                read?.state == Sep.NEAR ->
                    byId.remove(read.id)

                read?.state == Sep.SEPARATED -> {
                    val e = byId[read.id]
                    // The first hearing of an episode credits nothing. Later ones credit the time
                    // since the last credit, capped at CREDIT_MS and floored at zero if the clock
                    // went back. For example, hearings at 0 s, 40 s and 3 min credit 0, 40 s and
                    // 60 s.
                    val step = if (e == null) 0L else (now - e.lastCreditAt).coerceAtLeast(0L).coerceAtMost(CREDIT_MS)
                    byId[read.id] =
                        Episode(
                            id = read.id,
                            deviceKey = hear.device.key,
                            name = label(hear),
                            mac = hear.device.mac,
                            rssi = hear.device.rssi,
                            startedAt = e?.startedAt ?: now,
                            lastHeard = now,
                            spots = addSpot(e?.spots ?: emptyList(), lat, lon),
                            seen = e?.seen ?: false,
                            raised = e?.raised ?: false,
                            coveredMs = (e?.coveredMs ?: 0L) + step,
                            lastCreditAt = now,
                            runs = noteRun(e?.runs ?: emptyList(), now),
                        )
                }

                else -> byId.values
                    .filter { it.mac == hear.device.mac || it.deviceKey == hear.device.key }
                    .forEach { prior ->
                        val name = label(hear).ifBlank { prior.name }
                        byId[prior.id] =
                            prior.copy(
                                deviceKey = hear.device.key,
                                name = name,
                                rssi = hear.device.rssi,
                                lastHeard = now,
                            )
                    }
            }
        }
        val ready = ArrayList<Notice>()
        // The coverage checks apply only under an active pass rule. Otherwise spots and duration
        // alone decide.
        val timeGate = pass.active
        val next = byId.values.map { episode ->
            var latest = episode
            // The spot count is waived only when the pass rule is active and reports a highway.
            val placeGate = if (timeGate && pass.highway) true else latest.spots.size >= bar.places
            if (latest.seen || latest.raised || now - latest.startedAt < bar.followMs || !placeGate ||
                (timeGate && !timeCovered(latest, now))
            ) {
                return@map latest
            }
            // Elapsed whole minutes, never below the run time the bar requires. An episode 47.5
            // min old reports 47.
            val nextDepth = ((now - latest.startedAt) / CREDIT_MS).toInt().coerceAtLeast((bar.followMs / CREDIT_MS).toInt())

            ready +=
                Notice(
                    latest.id,
                    Kind.FOLLOW,
                    latest.deviceKey,
                    latest.name,
                    latest.mac,
                    latest.rssi,
                    nextDepth,
                    latest.spots.size,
                    stops = latest.spots,
                )
            // Marks the episode so it raises no second follow notice while it survives the gap
            // check.
            latest = latest.copy(raised = true)
            latest
        }
        return FollowResult(next, ready)
    }

    /** BLE place rows logged at two or more spots (three at low sensitivity), plus notices for those not in [seen]. */
    fun places(
        seen: Set<String>,
        rows: List<PlaceRow>,
        enabled: Boolean,
        sensitivity: TrackerSensitivity = TrackerSensitivity.STANDARD,
    ): PlaceResult {
        // Only address-keyed rows logged at enough spots qualify. The eligible set is returned
        // even when disabled.
        val spotRows = rows.filter { it.id.startsWith("ble:") && it.count >= if (sensitivity == TrackerSensitivity.LOW) 3 else PLACES_MIN }
        val eligible = spotRows.map { it.id }.toSet()
        if (!enabled) return PlaceResult(eligible, emptyList())
        val fresh =
            spotRows
                .filter { it.id !in seen }
                .map {
                    Notice(
                        id = "places:" + it.id,
                        kind = Kind.PLACES,
                        deviceKey = it.deviceKey,
                        name = it.name,
                        mac = it.mac,
                        rssi = it.rssi,
                        places = it.count,
                        stops = it.stops,
                        sensitivity = sensitivity,
                    )
                }
        return PlaceResult(eligible, fresh)
    }

    /** Attaches each matching places notice's count to its follow notice and appends the other places notices. */
    fun merge(
        followReady: List<Notice>,
        placeFresh: List<Notice>,
    ): List<Notice> {
        // Matched by deviceKey, not id; if two place notices share a key, the later one is
        // attached.
        val placeById = placeFresh.associateBy { it.deviceKey }
        val followIds = followReady.map { it.deviceKey }.toSet()
        val attached =
            followReady.map { notice ->
                placeById[notice.deviceKey]?.let { notice.copy(alsoPlaces = it.places) } ?: notice
            }
        // Place notices whose device already has a follow notice are folded into it, not listed
        // twice.
        return attached + placeFresh.filter { it.deviceKey !in followIds }
    }

    /**
     * ByteArray equality is by reference, so two Tlv values with equal bytes are not equal.
     */
    data class Tlv(val type: Int, val data: ByteArray)

    private fun read(hear: Hear): Read? {
        val device = hear.device
        smartRead(hear.packet)?.let { tag ->
            return Read("smarttag:${tag.privacyId}", if (tag.separated) Sep.SEPARATED else tag.state?.let { Sep.NEAR } ?: return null)
        }

        var near = false
        var separated = false
        when (dult(hear.packet)) {
            Sep.NEAR -> near = true
            Sep.SEPARATED -> separated = true
            null -> Unit
        }
        when (findHub(hear.packet)) {
            Sep.NEAR -> near = true
            Sep.SEPARATED -> separated = true
            null -> Unit
        }
        when (findMy(device, hear.packet)) {
            Sep.NEAR -> near = true
            Sep.SEPARATED -> separated = true
            null -> Unit
        }
        /**
         * When decoders disagree, Near wins. An episode is only ever ended, never started, by
         * conflicting reports.
         */
        val state = when {
            near -> Sep.NEAR
            separated -> Sep.SEPARATED
            else -> return null
        }
        return Read("ble:${device.mac}", state)
    }

    /**
     * Precedence is custom label, then device name, then first non-blank fleet name. Any label
     * equal to the address is skipped, and the result may be empty.
     */
    private fun label(hear: Hear): String =
        hear.custom
            ?.trim()
            ?.takeIf { it.isNotEmpty() && !it.equals(hear.device.mac, ignoreCase = true) }
            ?: hear.device.name.trim().takeIf { it.isNotEmpty() && !it.equals(hear.device.mac, ignoreCase = true) }
            ?: hear.fleetNames.firstOrNull { it.isNotBlank() }.orEmpty()

    private fun noteRun(runs: List<HearRun>, now: Long): List<HearRun> {
        val floor = now - RECENT_MS
        val recent = runs.filter { it.end >= floor }
        val last = recent.lastOrNull()
        // A hearing within CREDIT_MS after the last run's end extends it. Runs ending 10:00:00 and
        // heard 10:00:50 become one run, while 10:02:00 opens a new one. Runs older than RECENT_MS
        // are discarded first.
        return if (last != null && now >= last.end && now - last.end <= CREDIT_MS) {
            recent.dropLast(1) + last.copy(end = now)
        } else {
            recent + HearRun(now, now)
        }
    }

    /**
     * Covered time must reach [COVER_MIN_MS] and at least half of the episode's span, and the recent
     * runs must have no gap wider than [RECENT_GAP_MS].
     */
    private fun timeCovered(episode: Episode, now: Long): Boolean {
        val span = episode.lastHeard - episode.startedAt
        // A single hearing has zero span and never passes. Coverage below COVER_MIN_MS fails
        // whatever the span.
        if (span <= 0L || episode.coveredMs < COVER_MIN_MS) return false
        // Coverage must be at least half the span: a 40 min episode needs 20 min covered.
        if (episode.coveredMs * 2 < span) return false
        return recentGapOk(episode.runs, now, episode.startedAt)
    }

    private fun recentGapOk(runs: List<HearRun>, now: Long, startedAt: Long): Boolean {
        // The window starts at the later of the episode start and a quarter hour ago, so young
        // episodes are judged only on their own life.
        val start = maxOf(startedAt, now - RECENT_MS)
        val clipped = runs.filter { it.end >= start && it.start <= now }.sortedBy { it.start }
        // With no runs in the window, it passes only if the window itself is no wider than
        // RECENT_GAP_MS.
        if (clipped.isEmpty()) return now - start <= RECENT_GAP_MS
        var covered = start
        clipped.forEach { run ->
            if (maxOf(run.start, start) - covered > RECENT_GAP_MS) return false
            if (run.end > covered) covered = run.end
        }
        // The trailing gap up to now is held to the same limit.
        return now - covered <= RECENT_GAP_MS
    }

    private fun addSpot(
        spots: List<Spot>,
        lat: Double?,
        lon: Double?,
    ): List<Spot> {
        if (lat == null || lon == null) return spots
        // A location within APART_M of any kept spot adds nothing, and a missing coordinate leaves
        // the list unchanged.
        if (spots.any { Geo.meters(it.lat, it.lon, lat, lon) < APART_M }) return spots
        return spots + Spot(lat, lon)
    }

    private fun smartRead(packet: RadioFacts): SmartTag.Read? =
        packet.serviceData
            .firstNotNullOfOrNull { if (SmartTag.isService(it.uuid)) SmartTag.parse(it.dataHex) else null }

    private fun dult(packet: RadioFacts): Sep? =
        packet.serviceData
            .firstNotNullOfOrNull {
                if (uuidShort(it.uuid) != "FCB2") return@firstNotNullOfOrNull null
                val bytes = hexBytes(it.dataHex) ?: return@firstNotNullOfOrNull null
                if (bytes.size < 2) return@firstNotNullOfOrNull null
                // Bit 0 of the second byte clear reads as Separated, set as Near. Data shorter
                // than two bytes is skipped.
                if ((bytes[1].toInt() and 0x01) == 0) Sep.SEPARATED else Sep.NEAR
            }

    /** Decided by the first FEAA record with data; an unknown leading byte yields no reading. */
    private fun findHub(packet: RadioFacts): Sep? {
        for (record in packet.serviceData) {
            if (uuidShort(record.uuid) != "FEAA") continue
            val bytes = hexBytes(record.dataHex) ?: continue
            if (bytes.isEmpty()) continue
            // Only the first FEAA record with parsable, non-empty data is examined. An
            // unrecognised leading byte stops the search rather than trying later records.
            return when (bytes[0].toInt() and 0xFF) {
                0x40 -> Sep.NEAR
                0x41 -> Sep.SEPARATED
                else -> null
            }
        }
        return null
    }

    private fun findMy(
        device: Sighting,
        packet: RadioFacts,
    ): Sep? {
        // Apple devices judged to be phones or similar give no Find My reading.
        if (applePhone(device, packet)) return null
        var near = false
        var separated = false
        packet.mfgRecords
            .filter { it.companyId == 0x004C }
            .forEach { record ->
                appleTlvs(hexBytes(record.dataHex) ?: return@forEach).forEach { tlv ->
                    if (tlv.type != 0x12 || tlv.data.isEmpty()) return@forEach
                    val b = tlv.data[0].toInt() and 0xFF
                    /**
                     * A two-byte payload or bit 0x04 of the first byte reads as Near. Any Near
                     * record across all Apple records outranks Separated ones.
                     */
                    if (tlv.data.size == 2 || (b and 0x04) != 0) near = true else separated = true
                }
            }
        return when {
            near -> Sep.NEAR
            separated -> Sep.SEPARATED
            else -> null
        }
    }

    private fun applePhone(
        device: Sighting,
        packet: RadioFacts,
    ): Boolean {
        // An AirTag name or an FD44 service always counts as an accessory, before fleet ids or
        // Continuity types are considered.
        if (device.name.contains("AirTag", ignoreCase = true)) return false
        if (hasFd44(device) || hasFd44(packet)) return false
        if (device.fleetIds.contains("fleet-apple-device") || device.fleetIds.contains("fleet-apple-audio")) return true
        return packet.mfgRecords
            .filter { it.companyId == 0x004C }
            .any { record ->
                appleTlvs(hexBytes(record.dataHex) ?: return@any false)
                    .any { it.type in CONTINUITY }
            }
    }

    private fun hasFd44(device: Sighting): Boolean =
        device.serviceUuids.any { uuidShort(it) == "FD44" } ||
            device.facts.serviceData.any { uuidShort(it.uuid) == "FD44" }

    private fun hasFd44(packet: RadioFacts): Boolean = packet.serviceData.any { uuidShort(it.uuid) == "FD44" }

    private fun appleTlvs(data: ByteArray): List<Tlv> =
        buildList {
            var index = 0
            while (index + 2 <= data.size) {
                val type = data[index].toInt() and 0xFF
                val length = data[index + 1].toInt() and 0xFF
                // Parsing stops at a zero length or a record running past the end, keeping the
                // TLVs already read.
                if (length <= 0 || index + 2 + length > data.size) break
                add(Tlv(type, data.copyOfRange(index + 2, index + 2 + length)))
                index += 2 + length
            }
        }

    private fun uuidShort(uuid: String): String {
        // Separators are stripped and case is folded. A 32-digit UUID starting with 0000 shortens
        // to digits 4–8, so "0000fcb2-0000-1000-8000-00805f9b34fb" becomes "FCB2".
        val clean = uuid.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
        return when {
            clean.length == 4 -> clean
            clean.length == 32 && clean.startsWith("0000") -> clean.substring(4, 8)
            else -> clean
        }
    }

    private fun hexBytes(value: String): ByteArray? {
        val hex = value.filter { it.isLetterOrDigit() }
        // Non-alphanumerics such as spaces or colons are stripped first. Empty or odd-length input
        // gives null.
        if (hex.isEmpty() || hex.length % 2 != 0) return null
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** Apple Continuity TLV types that mark a phone or similar device rather than an accessory. */
    private val CONTINUITY = setOf(0x05, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10)
}
