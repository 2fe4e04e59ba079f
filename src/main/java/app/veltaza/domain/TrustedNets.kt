/*
 * Keeps a book of networks the user trusts, with their known access points, usual places, alert
 * episodes and map pins, and decides when a sighting of a trusted SSID raises an alert. The object
 * holds only constants. Functions that change the book return a new copy, so callers must keep the
 * result. The main path is hear: it ages open episodes, skips ignored BSSIDs, lets learn fold the
 * sighting into the known APs or candidate counters, then lets detect count hits, score confidence
 * and open or extend an episode. User actions on an alert (dismiss, learnAp, ignore, remember)
 * close the matching episodes. pinCalls turns open, located episodes into event XML built by
 * CotEvent, and applyPins copies the planned pins onto the current book.
 */
package app.veltaza.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object TrustedNets {
    /**
     * Upper bound that trim aims for on stored episodes per network. Only closed episodes are
     * dropped to reach it.
     */
    const val EPISODE_CAP = 40
    /**
     * An open episode not heard for 600,000 ms (ten minutes) is closed by age. A dismissed episode
     * heard again within this time stays quiet in detect.
     */
    const val ABSENT_MS = 600_000L
    /**
     * Radius in meters within which a fix counts as being at a usual place. The same radius
     * matches place updates and loudness baselines.
     */
    const val NEAR_M = 300.0
    /**
     * A hear at least this many dB above the loudest known RSSI recorded near the same place
     * raises confidence by one step.
     */
    private const val LOUDER_DB = 15
    /**
     * Most usual places kept per network. Beyond this, addPlace replaces the least recently
     * updated one.
     */
    const val PLACE_CAP = 8
    /**
     * This prefix is never counted as an unknown maker. It sets ouiNote on episodes and is shown
     * in the explanation text.
     */
    private const val TOOL_OUI = "00:13:37"

    /**
     * Maps a frequency to a band label using inclusive ranges. For example, 5180 gives "5 GHz",
     * while 5910 falls in the gap between ranges and, like 0, gives an empty string.
     */
    fun bandOf(frequencyMhz: Int): String = when (frequencyMhz) {
        in 2400..2500 -> "2.4 GHz"
        in 4900..5900 -> "5 GHz"
        in 5925..7125 -> "6 GHz"
        else -> ""
    }

    /**
     * Returns a maker prefix only for globally administered MACs, and only when the three-byte
     * prefix from MacUtil.prefixBytes has exactly two colons. Otherwise it returns null, so
     * randomized MACs never match a maker.
     */
    fun factoryOui(mac: String): String? {
        if (MacUtil.isLocallyAdministered(mac)) return null
        val prefix = MacUtil.prefixBytes(mac, 3)
        return if (prefix.count { it == ':' } == 2) prefix else null
    }

    /**
     * A network can be trusted only if it is not hidden, its name is not blank and it is not the
     * placeholder "<unknown ssid>" in any letter case.
     */
    fun canTrust(name: String, hidden: Boolean): Boolean =
        !hidden && !name.isBlank() && !name.equals("<unknown ssid>", ignoreCase = true)

    /**
     * The user label wins. A blank label falls back to the SSID.
     */
    fun display(net: TrustedNet): String = net.label.ifBlank { net.ssid }

    /**
     * Known reason codes become localized text. Any other code is shown as it is, and all are
     * joined with commas.
     */
    fun reasonLine(reasons: List<String>): String =
        reasons.joinToString(", ") {
            when (it) {
                "open" -> LanguageText.text("trusted.reason.open")
                "weaker" -> LanguageText.text("trusted.reason.weaker")
                "away" -> LanguageText.text("trusted.reason.away")
                "unknown" -> LanguageText.text("trusted.reason.unknown")
                else -> it
            }
        }

    fun sentence(ssid: String, reasons: List<String>): String =
        LanguageText.text("trusted.alert", mapOf("ssid" to ssid, "reason" to reasonLine(reasons)))

    /**
     * The note on the tool prefix is appended after a blank line, and only when hasInstruments is
     * set.
     */
    fun explain(hasInstruments: Boolean): String {
        var text = LanguageText.text("trusted.explain")
        if (hasInstruments) text += "\n\n" + LanguageText.text("trusted.oui.note", mapOf("oui" to TOOL_OUI))
        return text
    }

    /**
     * A blank SSID or no picked APs leaves the book unchanged. Otherwise a fresh TrustedNet
     * replaces any entry with the same SSID, so its earlier places, episodes, ignored list and
     * label are not carried over. It also restarts the learning window, because trustedAt is set
     * to at.
     */
    fun trust(book: TrustedBook, ssid: String, picks: List<TwinHear>, at: Long): TrustedBook {
        if (ssid.isBlank() || picks.isEmpty()) return book
        val net = TrustedNet(ssid = ssid, trustedAt = at, aps = picks.map { apFrom(it, at) })
        return book.copy(nets = (book.nets.filterNot { it.ssid == ssid } + net))
    }

    fun forget(book: TrustedBook, ssid: String): TrustedBook =
        book.copy(nets = book.nets.filterNot { it.ssid == ssid })

    /**
     * The label is trimmed. A label that is blank after trimming makes display fall back to the
     * SSID.
     */
    fun rename(book: TrustedBook, ssid: String, label: String): TrustedBook =
        update(book, ssid) { it.copy(label = label.trim()) }

    fun setPaused(book: TrustedBook, ssid: String, paused: Boolean): TrustedBook =
        update(book, ssid) { it.copy(learningPaused = paused) }

    fun setTravels(book: TrustedBook, ssid: String, travels: Boolean): TrustedBook =
        update(book, ssid) { it.copy(travels = travels) }

    /**
     * BSSIDs are matched ignoring case but are not normalized here, so the argument must be in the
     * same form as the stored BSSID, which apFrom normalizes.
     */
    fun removeAp(book: TrustedBook, ssid: String, bssid: String): TrustedBook =
        update(book, ssid) { net ->
            net.copy(aps = net.aps.filterNot { it.bssid.equals(bssid, ignoreCase = true) })
        }

    /**
     * An index outside the list leaves the network unchanged instead of throwing.
     */
    fun removePlace(book: TrustedBook, ssid: String, index: Int): TrustedBook =
        update(book, ssid) { net ->
            if (index !in net.places.indices) net
            else net.copy(places = net.places.filterIndexed { i, _ -> i != index })
        }

    fun stopIgnore(book: TrustedBook, ssid: String, bssid: String): TrustedBook =
        update(book, ssid) { net ->
            net.copy(ignored = net.ignored.filterNot { it.equals(bssid, ignoreCase = true) })
        }

    /**
     * Ageing runs first, so episodes silent for ABSENT_MS are closed before this hear is weighed.
     * The aged book is returned even when the SSID is untrusted or the BSSID is ignored. learn
     * runs before detect, so an AP admitted by this hear already counts as known when reasons and
     * alert offers are worked out.
     */
    fun hear(book: TrustedBook, hear: TwinHear, opt: TrustedOpt, now: Long): TrustedStep {
        val fresh = age(book, now)
        val net = fresh.nets.firstOrNull { it.ssid == hear.ssid } ?: return TrustedStep(fresh)
        val mac = MacUtil.normalize(hear.bssid)
        // Ignored entries are normalized again before comparing, so entries written in any MAC
        // format still match.
        if (net.ignored.any { MacUtil.normalize(it).equals(mac, ignoreCase = true) }) return TrustedStep(fresh)

        val learned = learn(net, hear, mac, opt, now)
        val (alert, after) = detect(learned, hear, mac, opt, now)
        val nets = fresh.nets.map { if (it.ssid == after.ssid) after else it }
        return TrustedStep(fresh.copy(nets = nets), alert)
    }

    /**
     * Closes only open episodes for this BSSID and marks them dismissed. lastHeard is set to now,
     * so detect keeps them quiet for ABSENT_MS while the AP keeps broadcasting.
     */
    fun dismiss(book: TrustedBook, ssid: String, bssid: String, now: Long): TrustedBook =
        update(book, ssid) { net ->
            net.copy(episodes = net.episodes.map {
                if (it.open && it.bssid.equals(bssid, ignoreCase = true))
                    it.copy(open = false, dismissed = true, lastHeard = now)
                else it
            })
        }

    /**
     * Needs an open episode for the BSSID; without one the network is unchanged. The AP is rebuilt
     * from what that episode recorded and merged into the known APs. All episodes for the AP are
     * then closed and its hit counter is cleared.
     */
    fun learnAp(book: TrustedBook, ssid: String, bssid: String, now: Long): TrustedBook =
        update(book, ssid) { net ->
            val source = net.episodes.firstOrNull { e ->
                e.open && e.bssid.equals(bssid, ignoreCase = true)
            } ?: return@update net
            // firstSeen is the episode start and lastSeen is now. The episode's strongest RSSI
            // becomes loudestRssi. Its stored spot becomes the loud location, because hearFrom
            // supplies an accuracy whenever a latitude exists.
            val ap = apFrom(hearFrom(source, ssid), source.at).copy(lastSeen = now)
            net.copy(
                aps = mergeAp(net.aps, ap),
                episodes = close(net.episodes, bssid),
                pending = net.pending - macKey(bssid)
            )
        }

    /**
     * Adds the normalized BSSID once, closes its episodes and clears its hit counter. Later hears
     * of this BSSID then return early in hear.
     */
    fun ignore(book: TrustedBook, ssid: String, bssid: String): TrustedBook =
        update(book, ssid) { net ->
            net.copy(
                ignored = (net.ignored + MacUtil.normalize(bssid)).distinct(),
                episodes = close(net.episodes, bssid),
                pending = net.pending - macKey(bssid)
            )
        }

    /**
     * Rebuilds a sighting from an episode. fresh is set, and a 10 m accuracy is supplied whenever
     * a latitude was stored, so freshFix accepts the stored position when both coordinates are
     * finite and in range.
     */
    private fun hearFrom(e: TwinEpisode, ssid: String) = TwinHear(
        ssid = ssid,
        bssid = e.bssid,
        rssi = e.rssi,
        fresh = true,
        securityText = e.securityText,
        channel = e.channel,
        frequencyMhz = e.frequencyMhz,
        vendor = e.vendor,
        lat = e.lat,
        lon = e.lon,
        accuracyM = if (e.lat == null) null else 10f,
        locationPaused = false
    )

    /**
     * Networks marked as travelling never collect places here. The first episode for the BSSID
     * that has a location becomes a usual place or refreshes a nearby one, and all episodes for
     * the BSSID are then closed.
     */
    fun remember(book: TrustedBook, ssid: String, bssid: String, now: Long): TrustedBook =
        update(book, ssid) { net ->
            if (net.travels) return@update net
            val e = net.episodes.firstOrNull {
                it.bssid.equals(bssid, ignoreCase = true) && it.lat != null && it.lon != null
            } ?: return@update net
            val places = addPlace(net.places, e.lat!!, e.lon!!, now)
            net.copy(places = places, episodes = close(net.episodes, bssid))
        }

    /**
     * Closes open episodes whose last hear is at least ABSENT_MS old. For example, lastHeard
     * 1,000,000 and now 1,600,000 gives 600,000, which closes the episode. Closed episodes are
     * kept in the list, not removed.
     */
    fun age(book: TrustedBook, now: Long): TrustedBook =
        book.copy(nets = book.nets.map { net ->
            val episodes = net.episodes.map {
                if (it.open && now - it.lastHeard >= ABSENT_MS) it.copy(open = false) else it
            }
            net.copy(episodes = episodes)
        })

    /**
     * Picks episodes whose span from at to lastHeard overlaps the window, keeping only those with
     * notified at zero or above. Results from all networks are sorted by start time.
     */
    fun linesIn(book: TrustedBook, windowStart: Long, windowEnd: Long): List<TrustedSitLine> =
        book.nets.flatMap { net ->
            net.episodes
                .filter { it.notified >= 0 && it.at <= windowEnd && it.lastHeard >= windowStart }
                .map { TrustedSitLine(net.ssid, display(net), it.bssid, it.reasons, it.at, it.lastHeard) }
        }.sortedBy { it.at }

    /**
     * Clears location-derived and transient state: the loud spots of APs, places, episodes, both
     * counters and pins. Every other field is kept as it is.
     */
    fun exported(book: TrustedBook): TrustedBook = book.copy(
        nets = book.nets.map {
            it.copy(
                aps = it.aps.map { ap -> ap.copy(loudLat = null, loudLon = null) },
                places = emptyList(),
                episodes = emptyList(),
                pending = emptyMap(),
                learnPending = emptyMap(),
                pins = emptyList()
            )
        })

    /**
     * Blank SSIDs are skipped. A new SSID is appended with its transient state cleared. An
     * existing SSID keeps its own label and settings but gains the imported APs, the travels flag
     * if either side sets it, and the union of both ignored lists.
     */
    fun mergeImport(current: TrustedBook, incoming: TrustedBook): TrustedBook {
        var nets = current.nets
        for (imported in incoming.nets) {
            if (imported.ssid.isBlank()) continue
            val existing = nets.firstOrNull { it.ssid == imported.ssid }
            nets = if (existing == null) {
                nets + imported.copy(places = emptyList(), episodes = emptyList(), pending = emptyMap(), learnPending = emptyMap(), pins = emptyList())
            } else {
                var aps = existing.aps
                // Imported APs lose their loud location before merging, so mergeAp keeps the
                // existing one.
                for (ap in imported.aps) aps = mergeAp(aps, ap.copy(loudLat = null, loudLon = null))
                nets.map {
                    if (it.ssid == existing.ssid) existing.copy(
                        aps = aps,
                        travels = existing.travels || imported.travels,
                        ignored = (existing.ignored + imported.ignored).distinct()
                    ) else it
                }
            }
        }
        return current.copy(nets = nets)
    }

    /**
     * True when the hears show at least two distinct maker prefixes. Randomized MACs are left out
     * because factoryOui gives null for them.
     */
    fun severalMakers(hears: List<TwinHear>): Boolean =
        hears.mapNotNull { factoryOui(it.bssid) }.toSet().size > 1

    /**
     * Lists the other SSIDs broadcast by APs that share both maker prefix and parsed security with
     * one of the checked APs, each name once. No checked APs gives an empty list.
     */
    fun alsoNames(visible: List<TwinHear>, checked: List<TwinHear>, ssid: String): List<String> {
        if (checked.isEmpty()) return emptyList()
        return visible
            .filter { it.ssid.isNotBlank() && it.ssid != ssid && matchesPick(it, checked) }
            .map { it.ssid }
            .toSet()
            .toList()
    }

    /**
     * Uses the same match as alsoNames, limited to the given SSID.
     */
    fun apsForName(visible: List<TwinHear>, checked: List<TwinHear>, ssid: String): List<TwinHear> =
        visible.filter { it.ssid == ssid && matchesPick(it, checked) }

    /**
     * A hear with a randomized MAC or empty parsed security never matches. Otherwise some entry in
     * here must share both the maker prefix and an equal parsed security value.
     */
    private fun matchesPick(hear: TwinHear, here: List<TwinHear>): Boolean {
        val maker = factoryOui(hear.bssid) ?: return false
        val security = TrustedSecurity.parse(hear.securityText)
        if (security.isEmpty()) return false
        return here.any {
            factoryOui(it.bssid) == maker && TrustedSecurity.parse(it.securityText) == security
        }
    }

    /**
     * The uid depends only on the BSSID, so later moves for the same AP replace the same pin.
     * Colons are removed from the normalized MAC.
     */
    fun pinUid(bssid: String): String = "FW-TWIN-" + MacUtil.normalize(bssid).replace(":", "")

    /**
     * Capped at 32 characters, so the end of a long SSID is cut off.
     */
    fun twinCallsign(ssid: String): String = ("Possible evil twin: $ssid").take(32)

    /**
     * TakPublish.heardHereAction chooses skip, refresh or move from the last send time and RSSI. A
     * missing pin, or a lastSentAt of zero or less, counts as never sent. REFRESH expects an
     * existing pin and only stamps its send time. MOVE builds a new pin at the current spot and
     * keeps the old vendor and reasons when none are given.
     */
    fun movePin(
        pin: TwinPin?,
        ssid: String,
        bssid: String,
        lat: Double,
        lon: Double,
        rssi: Int,
        now: Long,
        vendor: String? = null,
        reasons: List<String> = emptyList(),
        confidence: Int = GnssConfidence.MEDIUM.ordinal
    ): PinMove {
        val last = pin?.lastSentAt?.takeIf { it > 0 }
        // The last RSSI is passed on only when a send time exists.
        val lastRssi = last?.let { pin?.rssi }
        val action = TakPublish.heardHereAction(last, lastRssi, now, rssi)
        val moved = when (action) {
            TakHeardHere.SKIP -> pin ?: pinAt(ssid, bssid, lat, lon, rssi, now, vendor, reasons, confidence)
            TakHeardHere.REFRESH -> pin!!.copy(lastSentAt = now)
            TakHeardHere.MOVE -> pinAt(
                ssid = ssid,
                bssid = bssid,
                lat = lat,
                lon = lon,
                rssi = rssi,
                now = now,
                vendor = vendor ?: pin?.vendor,
                reasons = reasons.ifEmpty { pin?.reasons.orEmpty() },
                confidence = confidence
            )
        }
        return PinMove(moved, action)
    }

    /**
     * Returns the planned book together with the events to send. With no connection nothing is
     * planned. With pins turned off, every stored pin yields a removal event and is cleared, even
     * when alerts are disabled. With alerts disabled and pins on, pins are left alone. Otherwise
     * each open, located episode either skips or yields a placement event.
     */
    fun pinCalls(
        book: TrustedBook,
        opt: TrustedOpt,
        connected: Boolean,
        now: Long
    ): Pair<TrustedBook, List<String>> {
        if (!connected) return book to emptyList()
        if (!opt.takPin) {
            val tombs = ArrayList<String>()
            val nets = book.nets.map { net ->
                net.pins.forEach { tombs += tombXml(it, now) }
                if (net.pins.isEmpty()) net else net.copy(pins = emptyList())
            }
            return book.copy(nets = nets) to tombs
        }
        if (!opt.enabled) return book to emptyList()
        val events = ArrayList<String>()
        val nets = book.nets.map { net ->
            var pins = net.pins
            for (episode in net.episodes) {
                // Episodes without a stored location, and closed episodes, produce no pin.
                // Existing pins of closed episodes are not removed here.
                val lat = episode.lat ?: continue
                val lon = episode.lon ?: continue
                if (!episode.open) continue
                val existing = pins.firstOrNull { it.bssid.equals(episode.bssid, ignoreCase = true) }
                val move = movePin(
                    pin = existing,
                    ssid = net.ssid,
                    bssid = episode.bssid,
                    lat = lat,
                    lon = lon,
                    rssi = episode.rssi,
                    now = now,
                    vendor = episode.vendor,
                    reasons = episode.reasons,
                    confidence = episode.confidence
                )
                // SKIP sends nothing and leaves the stored pin list unchanged.
                if (move.action == TakHeardHere.SKIP) continue
                events += pinXml(move.pin, now, opt.takHold.staleMs())
                // Replaces any earlier pin with the same uid, which comes from the BSSID.
                pins = pins.filterNot { it.uid == move.pin.uid } + move.pin
            }
            net.copy(pins = pins)
        }
        return book.copy(nets = nets) to events
    }

    /**
     * Only pins are taken from the planned book, matched by SSID, so episodes and settings changed
     * since planning are kept. SSIDs missing from the plan keep their current pins.
     */
    fun applyPins(current: TrustedBook, planned: TrustedBook): TrustedBook = current.copy(
        nets = current.nets.map { net ->
            val sent = planned.nets.firstOrNull { it.ssid == net.ssid }
            if (sent == null) net else net.copy(pins = sent.pins)
        })

    fun pinXml(pin: TwinPin, now: Long, staleMs: Long): String = CotEvent.twinXml(
        uid = pin.uid,
        lat = pin.lat,
        lon = pin.lon,
        now = now,
        callsign = twinCallsign(pin.ssid),
        remarks = twinRemarks(pin, now),
        staleMs = staleMs
    )

    /**
     * The removal event uses the placement's uid and the pin's last spot.
     */
    fun tombXml(pin: TwinPin, now: Long): String = CotEvent.tombstoneXml(
        uid = pin.uid,
        lat = pin.lat,
        lon = pin.lon,
        now = now,
        callsign = twinCallsign(pin.ssid),
        remarks = "Veltaza · gone"
    )

    /**
     * Keeps only what the removal event needs, so a removal can still be sent after the pin has
     * left the book.
     */
    fun tombOf(pin: TwinPin): TwinTomb =
        TwinTomb(pin.uid, pin.lat, pin.lon, twinCallsign(pin.ssid))

    fun tombXml(tomb: TwinTomb, now: Long): String = CotEvent.tombstoneXml(
        uid = tomb.uid,
        lat = tomb.lat,
        lon = tomb.lon,
        now = now,
        callsign = tomb.callsign,
        remarks = "Veltaza · gone"
    )

    /**
     * Both the uid and the stored BSSID come from the normalized MAC, and lastSentAt starts at
     * now.
     */
    private fun pinAt(
        ssid: String,
        bssid: String,
        lat: Double,
        lon: Double,
        rssi: Int,
        now: Long,
        vendor: String?,
        reasons: List<String>,
        confidence: Int
    ) = TwinPin(
        uid = pinUid(bssid),
        ssid = ssid,
        bssid = MacUtil.normalize(bssid),
        lat = lat,
        lon = lon,
        rssi = rssi,
        lastSentAt = now,
        vendor = vendor,
        reasons = reasons,
        confidence = confidence
    )

    /**
     * Builds six lines: SSID, BSSID with the vendor when it is not blank, reasons, confidence
     * label, UTC time and a note that the point is the phone's position. An out-of-range
     * confidence ordinal gives an empty label. The whole text is cut at 800 characters.
     */
    private fun twinRemarks(pin: TwinPin, now: Long): String = buildString {
        append(pin.ssid).append('\n')
        append(pin.bssid).append(pin.vendor?.takeIf { it.isNotBlank() }?.let { " $it" } ?: "").append('\n')
        append(reasonLine(pin.reasons)).append('\n')
        append(GnssConfidence.entries.getOrNull(pin.confidence)?.label().orEmpty()).append('\n')
        append(utc(now)).append('\n')
        append("Where this phone was. Not the access point.")
    }.take(800)

    /**
     * A new SimpleDateFormat is created on each call, so no formatter instance is shared between
     * callers.
     */
    private fun utc(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(millis))

    /**
     * Null when there are no places.
     */
    private fun nearest(places: List<UsualPlace>, lat: Double, lon: Double): UsualPlace? =
        places.minByOrNull { Geo.meters(it.lat, it.lon, lat, lon) }

    /**
     * The first place within NEAR_M, not necessarily the nearest one, is moved to the new point
     * and its time refreshed. Otherwise a place is appended, or, once PLACE_CAP places exist, the
     * one with the oldest updatedAt is replaced.
     */
    private fun addPlace(places: List<UsualPlace>, lat: Double, lon: Double, now: Long): List<UsualPlace> {
        val near = places.indexOfFirst { Geo.meters(it.lat, it.lon, lat, lon) <= NEAR_M }
        if (near >= 0) return places.mapIndexed { i, place ->
            if (i == near) place.copy(lat = lat, lon = lon, updatedAt = now) else place
        }
        val fresh = UsualPlace(lat, lon, now)
        if (places.size < PLACE_CAP) return places + fresh
        // Full: the least recently updated place makes room.
        val stale = places.minBy { it.updatedAt }
        // Replaces by equality, so an identical copy of the stalest place would be replaced too.
        return places.map { if (it == stale) fresh else it }
    }

    /**
     * Reason codes come in a fixed order: the downgrade result, then "unknown", then "away". Empty
     * parsed security yields no reasons. "unknown" needs a factory prefix that is not TOOL_OUI and
     * not among the known APs' prefixes, on a BSSID not yet known. "away" needs a non-travelling
     * network with places and a fresh fix beyond awayMeters.
     */
    private fun reasons(net: TrustedNet, hear: TwinHear, mac: String, opt: TrustedOpt): List<String> {
        val security = TrustedSecurity.parse(hear.securityText)
        if (security.isEmpty()) return emptyList()
        val baseline = baseline(net)
        val out = ArrayList<String>(3)
        if (opt.downgrade) TrustedSecurity.downgrade(security, baseline)?.let { out += it }
        val maker = factoryOui(mac)
        val makers = net.aps.mapNotNull { it.oui }.toSet()
        val known = net.aps.any { it.bssid.equals(mac, ignoreCase = true) }
        if (opt.unknownVendor && !known && maker != null &&
            maker != TOOL_OUI && maker !in makers) out += "unknown"
        if (opt.away && !net.travels && net.places.isNotEmpty() && freshFix(hear) && far(net, hear, opt)) {
            out += "away"
        }
        return out
    }

    /**
     * Starts at MEDIUM. An "open" reason, or a "weaker" reason where the hear has a security entry
     * of rank 1 or lower and the baseline has none, jumps to HIGH. Being louder adds one step,
     * capped at HIGH. For example, "unknown" alone without louder stays MEDIUM.
     */
    private fun confidence(net: TrustedNet, hear: TwinHear, reasons: List<String>): Int {
        var score = GnssConfidence.MEDIUM.ordinal
        val security = TrustedSecurity.parse(hear.securityText)
        val baseline = baseline(net)
        if ("open" in reasons ||
            ("weaker" in reasons && security.any { it.rank <= 1 } && baseline.none { it.rank <= 1 })
        ) score = GnssConfidence.HIGH.ordinal
        if (louder(net, hear)) {
            score++
            score = score.coerceAtMost(GnssConfidence.HIGH.ordinal)
        }
        return score
    }

    /**
     * Drops only as many closed episodes as the list exceeds the cap, oldest lastHeard first.
     * Episodes sharing BSSID and start time with a dropped one go too. When too few episodes are
     * closed, the list stays above the cap.
     */
    private fun trim(episodes: List<TwinEpisode>): List<TwinEpisode> {
        if (episodes.size <= EPISODE_CAP) return episodes
        val closed = episodes.filterNot { it.open }
            .sortedBy { it.lastHeard }
            .take(episodes.size - EPISODE_CAP)
            .map { it.bssid to it.at }
            .toSet()
        return episodes.filterNot { (it.bssid to it.at) in closed }
    }

    /**
     * Needs a fresh fix within NEAR_M of the nearest usual place, and a known AP whose loudest
     * reading was recorded within NEAR_M of that place. The hear must reach the highest such
     * reading plus LOUDER_DB. For example, a base of -60 needs -45 or stronger.
     */
    private fun louder(net: TrustedNet, hear: TwinHear): Boolean {
        if (!freshFix(hear)) return false
        val lat = hear.lat!!
        val lon = hear.lon!!
        val place = nearest(net.places, lat, lon) ?: return false
        if (Geo.meters(place.lat, place.lon, lat, lon) > NEAR_M) return false
        val base = net.aps.mapNotNull { ap ->
            val alat = ap.loudLat
            val alon = ap.loudLon
            if (alat != null && alon != null && Geo.meters(place.lat, place.lon, alat, alon) <= NEAR_M) ap.loudestRssi
            else null
        }.maxOrNull() ?: return false
        return hear.rssi >= base + LOUDER_DB
    }

    /**
     * Collects the security entries of all known APs as one set.
     */
    private fun baseline(net: TrustedNet) = net.aps.flatMap { it.security }.toSet()

    /**
     * Learning needs the learn option, an unpaused network, and a time since trustedAt shorter
     * than the window from LearnLeft.
     */
    private fun learning(net: TrustedNet, opt: TrustedOpt, now: Long) =
        opt.learn && !net.learningPaused && now - net.trustedAt < LearnLeft.trustedWindowMs(opt.learnDays)

    /**
     * A location counts only with both coordinates and an accuracy, location not paused, accuracy
     * under 100 m, finite values and coordinates within ±90 and ±180.
     */
    private fun freshFix(hear: TwinHear): Boolean {
        val lat = hear.lat ?: return false
        val lon = hear.lon ?: return false
        val accuracy = hear.accuracyM ?: return false
        return !hear.locationPaused &&
            accuracy < 100f &&
            !lat.isInfinite() && !lat.isNaN() &&
            !lon.isInfinite() && !lon.isNaN() &&
            abs(lat) <= 90 && abs(lon) <= 180
    }

    private fun nearAny(places: List<UsualPlace>, hear: TwinHear): Boolean {
        if (!freshFix(hear)) return false
        return places.isNotEmpty() && places.any {
            Geo.meters(it.lat, it.lon, hear.lat!!, hear.lon!!) <= NEAR_M
        }
    }

    /**
     * True when even the nearest place is farther than awayMeters. A distance of exactly
     * awayMeters is not far.
     */
    private fun far(net: TrustedNet, hear: TwinHear, opt: TrustedOpt): Boolean {
        if (!freshFix(hear) || net.places.isEmpty()) return false
        return net.places.minOf {
            Geo.meters(it.lat, it.lon, hear.lat!!, hear.lon!!)
        } > opt.awayMeters
    }

    /**
     * The caller passes its non-downgrade flag as strongSecurity. Randomized MACs and MACs that do
     * not split into six parts are never siblings.
     */
    private fun isSibling(net: TrustedNet, mac: String, strongSecurity: Boolean): Boolean {
        if (!strongSecurity || MacUtil.isLocallyAdministered(mac)) return false
        val parts = MacUtil.normalize(mac).split(":")
        if (parts.size != 6) return false
        // Same first five octets as another known AP of this network.
        val prefix = parts.take(5).joinToString(":")
        return net.aps.any { ap ->
            val other = MacUtil.normalize(ap.bssid).split(":")
            other.size == 6 && other.take(5).joinToString(":") == prefix &&
                !ap.bssid.equals(mac, ignoreCase = true)
        }
    }

    /**
     * Always false for randomized MACs, which have no factory prefix.
     */
    private fun sameOui(net: TrustedNet, mac: String): Boolean {
        val maker = factoryOui(mac) ?: return false
        return net.aps.any { it.oui == maker }
    }

    /**
     * Vendor and prefix are kept only for factory MACs, and the loud spot only with a fresh fix.
     * firstSeen and lastSeen both start at now, and blank security text becomes null.
     */
    private fun apFrom(hear: TwinHear, now: Long): TrustedAp {
        val mac = MacUtil.normalize(hear.bssid)
        val fix = freshFix(hear)
        return TrustedAp(
            bssid = mac,
            vendor = if (factoryOui(mac) == null) null else hear.vendor,
            oui = factoryOui(mac),
            band = bandOf(hear.frequencyMhz),
            channel = hear.channel,
            security = TrustedSecurity.parse(hear.securityText).toList(),
            securityText = hear.securityText?.takeIf { it.isNotBlank() },
            firstSeen = now,
            lastSeen = now,
            loudestRssi = hear.rssi,
            loudLat = hear.lat.takeIf { fix },
            loudLon = hear.lon.takeIf { fix }
        )
    }

    /**
     * An unknown BSSID is appended. A known one keeps its vendor if set, unions its security
     * entries, prefers the newer text and loud spot when present, and keeps the later lastSeen and
     * the stronger RSSI. firstSeen, band, channel and prefix stay as first recorded.
     */
    private fun mergeAp(list: List<TrustedAp>, fresh: TrustedAp): List<TrustedAp> {
        val old = list.firstOrNull { it.bssid.equals(fresh.bssid, ignoreCase = true) }
            ?: return list + fresh
        return list.map {
            if (!it.bssid.equals(fresh.bssid, ignoreCase = true)) it
            else it.copy(
                vendor = it.vendor ?: fresh.vendor,
                security = (it.security + fresh.security).distinct(),
                securityText = fresh.securityText ?: it.securityText,
                lastSeen = maxOf(it.lastSeen, fresh.lastSeen),
                loudestRssi = maxOf(it.loudestRssi, fresh.loudestRssi),
                loudLat = fresh.loudLat ?: it.loudLat,
                loudLon = fresh.loudLon ?: it.loudLon
            )
        }
    }

    /**
     * A known AP always gets lastSeen and may gain security entries, a louder reading and, while
     * learning, a usual place. An unknown AP is considered only while learning, with
     * non-downgraded security and a fresh fix near a usual place. Any other unknown AP leaves the
     * network unchanged.
     */
    private fun learn(
        net: TrustedNet,
        hear: TwinHear,
        mac: String,
        opt: TrustedOpt,
        now: Long
    ): TrustedNet {
        val known = net.aps.firstOrNull { it.bssid.equals(mac, ignoreCase = true) }
        val security = TrustedSecurity.parse(hear.securityText)
        val baseline = baseline(net)
        val learning = learning(net, opt, now)
        val fix = freshFix(hear)

        if (known != null) {
            var ap = known.copy(lastSeen = now)
            // True when there is parsed security and downgrade reports nothing against the
            // baseline, so only hears that raise no downgrade reason add security entries.
            val worse = security.isNotEmpty() && TrustedSecurity.downgrade(security, baseline) == null
            if (security.isNotEmpty() && worse) {
                ap = ap.copy(
                    security = (ap.security + security).distinct(),
                    securityText = hear.securityText ?: ap.securityText
                )
            }
            // The loud spot moves only with a louder hear that has a fresh fix. Without a fix the
            // RSSI rises but the old spot stays.
            ap = if (hear.rssi > ap.loudestRssi && fix) {
                ap.copy(loudestRssi = hear.rssi, loudLat = hear.lat, loudLon = hear.lon)
            } else {
                if (hear.rssi > ap.loudestRssi) ap.copy(loudestRssi = hear.rssi) else ap
            }
            // A place is recorded or refreshed only while learning, for a non-travelling network,
            // with a fresh fix and no downgrade.
            val places = if (learning && !net.travels && fix && worse)
                placeForKnown(net.places, hear, now, opt.awayMeters)
            else net.places
            return net.copy(aps = net.aps.map { if (it.bssid.equals(mac, ignoreCase = true)) ap else it }, places = places)
        }

        if (!learning) return net
        val baseline2 = baseline(net)
        val worse = security.isNotEmpty() && TrustedSecurity.downgrade(security, baseline2) == null
        if (!worse || !fix) return net
        // Unknown APs join only when heard near a usual place, so a network with no places learns
        // no new APs.
        if (!nearAny(net.places, hear)) return net
        val quiet = hear.rssi < opt.loudnessFloor
        val sibling = isSibling(net, mac, worse)
        val local = MacUtil.isLocallyAdministered(mac)
        val sameFactory = sameOui(net, mac)

        // Siblings and randomized MACs join at once; same-vendor APs after two fresh hears.
        return when {
            sibling || local -> net.copy(
                aps = mergeAp(net.aps, apFrom(hear, now)),
                learnPending = net.learnPending - macKey(mac)
            )
            // Hears below loudnessFloor enter this branch only when fresh. A loud but non-fresh
            // hear enters it without raising the count. For example, the first fresh hear stores 1
            // and the second reaches 2 and joins.
            sameFactory && (!quiet || hear.fresh) -> {
                val count = (net.learnPending[macKey(mac)] ?: 0).let { if (hear.fresh) it + 1 else it }
                if (count >= 2) net.copy(
                    aps = mergeAp(net.aps, apFrom(hear, now)),
                    learnPending = net.learnPending - macKey(mac)
                ) else net.copy(learnPending = net.learnPending + (macKey(mac) to count))
            }
            else -> net
        }
    }

    /**
     * Returns an alert, if any, with the updated network. A recently dismissed episode absorbs the
     * hear first. Quiet, stale or reasonless hears, and any hear while disabled, only refresh an
     * open episode. A first qualifying hit is only counted. Otherwise an episode is opened or
     * extended, and an alert is raised when the episode is new or confidence rises.
     */
    private fun detect(
        net: TrustedNet,
        hear: TwinHear,
        mac: String,
        opt: TrustedOpt,
        now: Long
    ): Pair<TrustedAlert?, TrustedNet> {
        // A dismissed episode heard again before it went absent stays quiet.
        val closed = net.episodes
            .filter { it.bssid.equals(mac, ignoreCase = true) && it.dismissed && !it.open }
            .maxByOrNull { it.lastHeard }
        // For example, a dismissed episode last heard at 1,000,000 and heard again at 1,300,000 is
        // 300,000 under ABSENT_MS, so its lastHeard moves to 1,300,000. A steady broadcaster
        // therefore never reopens it.
        if (closed != null && now - closed.lastHeard < ABSENT_MS) {
            val episodes = net.episodes.map {
                if (it.bssid.equals(mac, ignoreCase = true) && it.dismissed && !it.open &&
                    it.at == closed.at
                ) it.copy(lastHeard = now) else it
            }
            return null to net.copy(episodes = episodes)
        }

        // These hears never count towards an alert but keep an open episode alive and its
        // strongest RSSI current.
        if (hear.rssi < opt.loudnessFloor || !hear.fresh) return null to touchHeard(net, mac, now, hear.rssi)
        val reasons = reasons(net, hear, mac, opt)
        if (reasons.isEmpty() || !opt.enabled) return null to touchHeard(net, mac, now, hear.rssi)

        val neededHits = 2
        // Each qualifying hear adds one. A new BSSID returns with count 1 and opens an episode on
        // its second hit. An already open episode skips this wait.
        val pending = (net.pending[macKey(mac)] ?: 0) + 1
        val pendingMap = net.pending + (macKey(mac) to pending)
        val open = net.episodes.any { it.open && it.bssid.equals(mac, ignoreCase = true) }
        if (pending < neededHits && !open) {
            return null to net.copy(pending = pendingMap)
        }

        val confidence = confidence(net, hear, reasons)
        // The count is kept, so the next qualifying hear passes the hit check at once.
        if (confidence < opt.floor.ordinal) return null to net.copy(pending = pendingMap)

        val known = net.aps.any { it.bssid.equals(mac, ignoreCase = true) }
        val onlyAway = reasons == listOf("away")
        val current = net.episodes.firstOrNull { it.open && it.bssid.equals(mac, ignoreCase = true) }
        // Within one episode, a new alert comes only when confidence rises above the level last
        // notified, for example from MEDIUM to HIGH.
        val shouldNotify = current == null || confidence > current.notified
        val confidenceDuringEpisode = confidence
        var episode = current ?: TwinEpisode(
            bssid = mac,
            reasons = reasons,
            at = now,
            lastHeard = now,
            open = true,
            confidence = confidence,
            rssi = hear.rssi
        )
        val rememberedConfidence = maxOf(current?.confidence ?: confidence, confidence)
        val notified = if (shouldNotify || current == null) confidence else current.notified
        val rssi = maxOf(current?.rssi ?: hear.rssi, hear.rssi)
        // Takes the fresh fix when none is stored or the hear is at least as strong as the
        // episode's strongest RSSI, so the spot follows the loudest reading.
        val lat = if (freshFix(hear) && (current?.lat == null || hear.rssi >= current.rssi)) hear.lat else current?.lat
        val lon = if (freshFix(hear) && (current?.lat == null || hear.rssi >= current.rssi)) hear.lon else current?.lon
        val newEpisode = episode.copy(
            reasons = reasons,
            lastHeard = now,
            open = true,
            confidence = rememberedConfidence,
            notified = notified,
            rssi = rssi,
            lat = lat,
            lon = lon,
            securityText = hear.securityText ?: current?.securityText,
            channel = hear.channel,
            frequencyMhz = hear.frequencyMhz,
            vendor = hear.vendor ?: current?.vendor,
            ouiNote = factoryOui(mac) == TOOL_OUI,
            dismissed = false
        )
        // The open episode for this BSSID is replaced by the updated one before trimming.
        val episodes = trim(net.episodes.filterNot { it.bssid.equals(mac, ignoreCase = true) && it.open } + newEpisode)
        // Learn and ignore are offered only for APs not yet known. Remember is offered only when a
        // known AP's sole reason is "away", the network does not travel and the episode has a
        // location.
        val alert = if (!shouldNotify) null else TrustedAlert(
            ssid = net.ssid,
            bssid = mac,
            reasons = reasons,
            confidence = confidenceDuringEpisode,
            offerLearn = !known,
            ouiNote = newEpisode.ouiNote,
            offerIgnore = !known,
            offerRemember = known && onlyAway && !net.travels && newEpisode.lat != null,
            beep = opt.beep,
            voice = opt.voice,
            shade = opt.shade
        )
        // The hit counter is cleared once an episode is open.
        return alert to net.copy(episodes = episodes, pending = pendingMap - macKey(mac))
    }

    /**
     * Touches only an open episode of this MAC: lastHeard moves to now and the stronger RSSI is
     * kept.
     */
    private fun touchHeard(net: TrustedNet, mac: String, now: Long, rssi: Int): TrustedNet =
        net.copy(episodes = net.episodes.map {
            if (it.open && it.bssid.equals(mac, ignoreCase = true)) it.copy(lastHeard = now, rssi = maxOf(it.rssi, rssi)) else it
        })

    /**
     * Normalizes MACs used as keys of pending and learnPending, so keys match whatever MAC format
     * is given.
     */
    private fun macKey(bssid: String) = MacUtil.normalize(bssid)

    /**
     * Closes every episode of the BSSID and clears dismissed, so detect's quiet rule no longer
     * applies to them.
     */
    private fun close(episodes: List<TwinEpisode>, bssid: String) =
        episodes.map {
            if (!it.bssid.equals(bssid, ignoreCase = true)) it else it.copy(open = false, dismissed = false)
        }

    /**
     * Applies block to every entry with the SSID. An unknown SSID gives an unchanged list.
     */
    private fun update(
        book: TrustedBook,
        ssid: String,
        block: (TrustedNet) -> TrustedNet
    ) = book.copy(nets = book.nets.map { if (it.ssid == ssid) block(it) else it })

    /**
     * Adds a first place when none exist, and refreshes one within NEAR_M. Places are left alone
     * when the nearest is within awayMeters; otherwise a new place is added. For example, with
     * awayMeters 1000, a nearest place at 500 m leaves the list as is, while 1500 m adds one.
     */
    private fun placeForKnown(
        places: List<UsualPlace>,
        hear: TwinHear,
        now: Long,
        awayMeters: Int
    ): List<UsualPlace> {
        if (!freshFix(hear)) return places
        if (places.isEmpty()) return addPlace(places, hear.lat!!, hear.lon!!, now)
        val near = places.indexOfFirst { Geo.meters(it.lat, it.lon, hear.lat!!, hear.lon!!) <= NEAR_M }
        if (near >= 0) return places.mapIndexed { i, place ->
            if (i == near) place.copy(lat = hear.lat!!, lon = hear.lon!!, updatedAt = now) else place
        }
        val nearest = places.minOf { Geo.meters(it.lat, it.lon, hear.lat!!, hear.lon!!) }
        if (nearest <= awayMeters) return places
        return addPlace(places, hear.lat!!, hear.lon!!, now)
    }
}
