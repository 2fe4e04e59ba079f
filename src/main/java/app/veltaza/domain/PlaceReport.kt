package app.veltaza.domain

import java.time.ZoneId

/**
 * Builds the repeat-place report from remembered place records: list rows,
 * map pins and placeholder sightings, grouped by the stored device key.
 */
object PlaceReport {
    /**
     * A located moment of a visit, where at is the place's last time heard.
     */
    data class Stop(val lat: Double, val lon: Double, val at: Long)

    /**
     * One numbered line of a row's visit list; number starts at 1 in firstAt order.
     */
    data class Visit(
        val number: Int,
        val time: String,
        val name: String,
        val street: String,
        val coord: String
    )

    data class Pin(val lat: Double, val lon: Double, val color: Long)

    /** One grouped device. [deviceKey] is the identity. */
    data class Row(
        val id: String,
        val deviceKey: String,
        val color: Long,
        val title: String,
        val address: String,
        val count: Int,
        val visits: List<Visit>,
        val note: String,
        val stops: List<Stop>,
        /** Still in the current visible radio map. */
        val known: Boolean
    )

    // Row colours, reused in order when there are more rows than colours.
    val COLORS = longArrayOf(
        0xFF2563EB, 0xFFDC2626, 0xFF059669, 0xFFD97706,
        0xFF7C3AED, 0xFFDB2777, 0xFF0891B2, 0xFF4F46E5
    )

    /**
     * Colour for sort position i, wrapping at the list size: with eight colours, i = 9 gives index
     * 1. i must be non-negative, which mapIndexed guarantees.
     */
    fun colorAt(i: Int): Long = COLORS[i % COLORS.size]

    fun rows(
        records: List<PlaceMemory.Record>,
        devices: List<Sighting>,
        fleets: List<Fleet>,
        watchlist: List<WatchTarget>,
        now: Long,
        zone: ZoneId,
        hideAddresses: Boolean,
        streets: Map<String, String>
    ): List<Row> {
        // No records means no rows, so the device and watchlist lookups are skipped.
        if (records.isEmpty()) return emptyList()
        // Keys the watchlist marks as the user's own are dropped from the report below.
        val own = RadioBookmarks.mineKeys(watchlist)
        val labels = RadioBookmarks.labels(watchlist)
        val fleetNames = fleets.associate { it.id to it.name }
        val currentName = HashMap<String, String>(devices.size)
        val present = HashSet<String>(devices.size)
        // present records every visible key, while currentName only gets non-empty titles, so a
        // blank live name lets the title chain fall back.
        for (d in devices) {
            present.add(d.key)
            val tags = d.fleetIds.mapNotNull { fleetNames[it] }
            val title = displayTitle(d.listLineText(ListLine.NAME_AND_TYPE, tags, labels[d.key]), d.mac)
            if (title.isNotEmpty()) currentName[d.key] = title
        }

        // Only records seen at two or more places count. Ties in place count go to the most
        // recently heard and then to the smaller id, so the order and the colours follow it stay
        // the same from call to call.
        return records
            .filter { it.deviceKey !in own && PlaceMemory.placeCount(it, now) >= 2 }
            .sortedWith(
                compareByDescending<PlaceMemory.Record> { PlaceMemory.placeCount(it, now) }
                    .thenByDescending { record -> record.lastHeardAt }
                    .thenBy { record -> record.id }
            )
            .mapIndexed { i, record ->
                val count = PlaceMemory.placeCount(record, now)
                // Empty when the key has no parsable address, which lets the title chain skip past
                // it.
                val address = addressOf(record.deviceKey, hideAddresses)

                // Prefer the current advertisement name, then the keyed nickname,
                // then the stored label. A label that simply repeats the address
                // is ignored.
                val storedMac = RadioBookmarks.parseKey(record.deviceKey)?.second.orEmpty()
                val title = currentName[record.deviceKey].orEmpty()
                    .ifBlank { displayTitle(labels[record.deviceKey].orEmpty(), storedMac) }
                    .ifBlank { displayTitle(record.label, storedMac) }
                    .ifBlank { address }
                    .ifBlank { "—" }

                // Places in the window sorted by first time; both stops and visits keep this
                // order.
                val warnings = PlaceMemory.placesInWindow(record, now).sortedBy { it.firstAt }
                // Places with invalid coordinates are left out of stops but still appear in
                // visits, so the two lists can differ in length.
                val stops = warnings.mapNotNull { place ->
                    if (!PayloadLocation.validCoord(place.lat, place.lon)) null
                    else Stop(place.lat, place.lon, place.lastAt)
                }
                val visits = warnings.mapIndexed { visitIndex, place ->
                    val part = PlaceMemory.visitParts(place, now, zone, hideAddresses, streets)
                    Visit(visitIndex + 1, part.time, part.name, part.street, part.coord)
                }
                // The address is cleared when the title already equals it ignoring case, as
                // happens when the title fell back to the address.
                Row(
                    id = record.id,
                    deviceKey = record.deviceKey,
                    color = colorAt(i),
                    title = title,
                    address = address.takeIf { it.isNotEmpty() && !it.equals(title, ignoreCase = true) }.orEmpty(),
                    count = count,
                    visits = visits,
                    note = PlaceMemory.returnLine(record, now),
                    stops = stops,
                    known = record.deviceKey in present
                )
            }
    }

    /**
     * Each stop becomes a pin in its row's colour.
     */
    fun pins(rows: List<Row>): List<Pin> = rows.flatMap { row ->
        row.stops.map { Pin(it.lat, it.lon, row.color) }
    }

    /** The newest stop across all rows. */
    fun newest(rows: List<Row>): Stop? = rows.asSequence()
        .flatMap { it.stops.asSequence() }
        .maxByOrNull { it.at }

    /**
     * A placeholder sighting for a grouped row whose device no longer appears
     * in the visible radio map, marked as [Sighting.isRemembered].
     */
    fun remembered(record: PlaceMemory.Record): Sighting? {
        // A key with no parsable radio and address gives no placeholder.
        val (radio, mac) = RadioBookmarks.parseKey(record.deviceKey) ?: return null
        // Earliest firstAt across places, or lastHeardAt when there are no places.
        val first = record.places.minOfOrNull { it.firstAt } ?: record.lastHeardAt
        // A zero or negative lastHeardAt falls back to first, so the span below is never left
        // without an end.
        val last = if (record.lastHeardAt > 0L) record.lastHeardAt else first
        // Signal strengths are fixed at -100 and counters at zero. Detections sum the per-place
        // counts with negatives clamped to zero, so counts 3, -1 and 2 give 5.
        return Sighting(
            key = record.deviceKey,
            radio = radio,
            mac = mac,
            name = displayTitle(record.label, mac),
            lastRssi = -100,
            bestRssi = -100,
            worstRssi = -100,
            seenCount = 0,
            stripRssiAvg = 0,
            co = null,
            randomized = MacUtil.isRandomized(mac),
            legacy = false,
            adHex = emptyList(),
            vendor = null,
            identifierKind = "",
            identifier = "",
            identifierRaw = "",
            firstSeen = first,
            lastSeen = last,
            detections = record.places.sumOf { it.count.coerceAtLeast(0) },
            addresses = emptySet(),
            advHistory = emptyList(),
            rssiTrend = listOf(PresenceSpan(first, last)),
            isRemembered = true
        )
    }

    /**
     * Returns an empty string for blank text, the "unnamed LE" placeholder, or text equal to the
     * device address ignoring case. This lets callers fall through to the next candidate with
     * ifBlank.
     */
    private fun displayTitle(candidate: String, deviceAddress: String = ""): String {
        val title = candidate.trim()
        if (title.isEmpty() || title.equals("unnamed LE", ignoreCase = true)) return ""
        if (deviceAddress.isNotEmpty() && title.equals(deviceAddress, ignoreCase = true)) return ""
        return title
    }

    /**
     * The hideAddresses flag is passed to MacUtil.screenMac with the address parsed from the key.
     */
    private fun addressOf(deviceKey: String, hideAddresses: Boolean): String {
        val mac = RadioBookmarks.parseKey(deviceKey)?.second ?: return ""
        return MacUtil.screenMac(mac, hideAddresses)
    }
}
