package app.veltaza.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Where this phone heard a stable address, and when it came back.
 *
 * A place is where this phone was when it heard the address, not a proven
 * location of the device owner.
 *
 * Pure and framework-free; the owner supplies the stored records and the
 * persistence, and applies updates one at a time.
 */
object PlaceMemory {

    /** Two points closer than this are the same place. */
    const val SEPARATION_M: Double = 100.0

    /**
     * Quiet required before a sighting away from every known place may
     * open a new candidate place.
     */
    const val QUIET_MS: Long = 15 * 60_000L

    /** A return is announced only after this quiet (answers "has it come back"). */
    const val RETURN_MS: Long = 20 * 60_000L

    /** Times a place must be heard before it counts. */
    const val CONFIRM_HITS: Int = 2

    /** A return ages out of the local summary after a day. */
    const val RETURN_SHOW_MS: Long = 86_400_000L

    /** A place is held for a week of quiet, then dropped entirely. */
    const val RETAIN_MS: Long = 7L * 86_400_000L

    /** How many distinct places one address may carry; see [cap]. */
    const val MAX_PLACES: Int = 8

    /** Upper bound on the number of kept records. */
    const val MAX_RECORDS: Int = 400

    /** Fewest places that make an address worth reporting. */
    const val MIN_PLACES: Int = 2

    /** The look-back window for places, one week. */
    const val WINDOW_MS: Long = 7L * 86_400_000L

    /** One day in milliseconds. */
    const val DAY_MS = 86_400_000L

    /**
     * The key an address is remembered under, or null when it is not kept.
     * The phone's own devices ([mineKeys]) are never kept. A broadcast
     * remote ID is kept under that ID; Wi-Fi only when [wardriven]. A BLE
     * address is kept when it is not randomized and is either a finder
     * tracker or [wardriven].
     */
    fun accept(
        device: Sighting,
        names: Map<String, String>,
        mineKeys: Set<String>,
        wardriven: Boolean = false,
    ): String? = when {
        // Checked first so the phone's own devices are never kept, even when they broadcast a
        // remote ID.
        device.key in mineKeys -> null
        // A remote ID beats every radio rule below. It is trimmed, so IDs differing only in outer
        // spaces share one key.
        !device.payloadUasId.isNullOrBlank() -> "rid:${device.payloadUasId.trim()}"
        device.kind == RadioKind.WIFI ->
            if (wardriven) "wifi:${device.mac}" else null
        // Wi-Fi has already returned above, so the randomized check only applies to other radio
        // kinds.
        MacUtil.isRandomized(device.mac) -> null
        TrackerMatch.kind(device, names) == TrackerMatch.Kind.FINDER || wardriven -> "ble:${device.mac}"
        else -> null
    }

    /**
     * The label a heard sighting carries, or "" when there is none to
     * keep. [sitLabel] wins over the device's list title; a label that is
     * just the MAC address is not kept.
     */
    fun heardLabel(device: Sighting, signatureNames: List<String>, sitLabel: String?): String {
        // keptLabel with an empty kept value trims the label and drops the "unnamed LE"
        // placeholder.
        val raw = keptLabel("", sitLabel ?: "")
        if (raw.isNotEmpty() && !raw.equals(device.mac, ignoreCase = true)) return raw
        val name = keptLabel("", device.listTitle(signatureNames).trim())
        return if (name.equals(device.mac, ignoreCase = true)) "" else name
    }

    /** One sighting, reduced to the fields the memory needs. */
    data class Hear(
        val id: String,
        val deviceKey: String,
        val at: Long,
        val lat: Double?,
        val lon: Double?,
        val sitId: String?,
        val sitLabel: String?,
        val localDay: Long,
        /** A readable label for this address, "" when the phone has none. */
        val label: String = "",
    )

    /**
     * One stationary place where the address was heard. [count] is how
     * many times it was heard there; the place counts once that reaches
     * [CONFIRM_HITS]. [name] is kept from the first non-blank label.
     */
    @Serializable
    data class Place(
        val lat: Double,
        val lon: Double,
        val firstAt: Long,
        val lastAt: Long,
        val count: Int,
        val name: String? = null,
    )

    /** The notes kept about one address. */
    @Serializable
    data class Record(
        val id: String,
        val deviceKey: String,
        val places: List<Place> = emptyList(),
        val lastHeardAt: Long = 0L,
        val returnAt: Long = 0L,
        val returnGapMs: Long = 0L,
        val sitId: String? = null,
        val localDay: Long = Long.MIN_VALUE,
        val label: String = "",
    )

    /**
     * The new record after one more sighting.
     *
     * A position within [SEPARATION_M] of a known place refreshes the
     * nearest one. A position away from every known place opens a new
     * candidate only after [QUIET_MS] of quiet. After [RETURN_MS] of quiet
     * on the same local day, or in the same series, the sighting is
     * recorded as a return. A sighting without a position keeps the
     * places as they were.
     */
    fun note(record: Record?, hear: Hear): Record {
        val at = hear.at
        /**
         * Clamped so that a sighting stamped before lastHeardAt counts as no quiet. It then cannot
         * pass as a return or open a place. A first sighting also has zero quiet.
         */
        val quiet = when (record) {
            null -> 0L
            else -> (at - record.lastHeardAt).coerceAtLeast(0L)
        }

        // A return needs enough quiet and the same day or the same series.
        var returnAt = record?.returnAt ?: 0L
        var returnGap = record?.returnGapMs ?: 0L
        val sameDay = record != null && record.localDay == hear.localDay
        /**
         * A null series id never matches, even against a record whose sitId is also null.
         */
        val sameSeries = record != null && hear.sitId != null && hear.sitId == record.sitId
        /**
         * Otherwise the previous return is carried over unchanged, so returnLine keeps showing it
         * until a newer return replaces it or it ages past RETURN_SHOW_MS.
         */
        if (record != null && quiet >= RETURN_MS && (sameDay || sameSeries)) {
            returnAt = at
            returnGap = quiet
        }

        val places = when {
            // The places stay as they were, but lastHeardAt below still moves to this sighting, so
            // the quiet before the next positioned sighting is measured from here.
            hear.lat == null || hear.lon == null -> record?.places ?: emptyList()
            record == null || record.places.isEmpty() ->
                listOf(openPlace(hear))
            else -> {
                val near = nearest(record.places, hear.lat, hear.lon)
                when {
                    near != null -> cap(record.places.map { if (it == near) touch(it, hear) else it })
                    // Only a position away from every place can reach here. Inside QUIET_MS it is
                    // dropped without a trace, and lastHeardAt still moves on. So an address heard
                    // every few minutes while moving opens no new place until it has been quiet
                    // for 15 minutes.
                    quiet >= QUIET_MS -> cap(record.places + openPlace(hear))
                    else -> record.places
                }
            }
        }

        /**
         * The id, sitId and localDay are replaced by this sighting's values, not merged.
         */
        return Record(
            id = hear.id,
            deviceKey = hear.deviceKey,
            places = places,
            lastHeardAt = at,
            returnAt = returnAt,
            returnGapMs = returnGap,
            sitId = hear.sitId,
            localDay = hear.localDay,
            label = keptLabel(record?.label, hear.label),
        )
    }

    /**
     * The heard label wins; the kept one fills in when the heard one is
     * blank or the placeholder "unnamed LE", which is never kept.
     */
    private fun keptLabel(kept: String?, heard: String): String {
        val k = heard.trim()
        // The placeholder is refused from both sides, so it can never be stored as a label.
        if (k.isNotEmpty() && k != "unnamed LE") return k
        val have = kept?.trim().orEmpty()
        return if (have == "unnamed LE") "" else have
    }

    /**
     * Drop places not heard in the last week. Returns null once the
     * record itself has not been heard for a week.
     */
    fun prune(record: Record, now: Long): Record? {
        // A record heard exactly RETAIN_MS ago is kept. Only strictly older records are dropped.
        if (now - record.lastHeardAt > RETAIN_MS) return null
        val cutoff = now - RETAIN_MS
        val kept = record.places.filter { it.lastAt >= cutoff }
        // Returns the same instance when nothing was dropped.
        return if (kept.size == record.places.size) record else record.copy(places = kept)
    }

    /** How many confirmed places the record holds within the last week. */
    fun placeCount(record: Record, now: Long): Int = placesInWindow(record, now).size

    /**
     * The confirmed places (heard at least [CONFIRM_HITS] times) last
     * heard within a week of [now].
     */
    fun placesInWindow(record: Record, now: Long): List<Place> {
        val cutoff = now - RETAIN_MS
        return record.places.filter { it.count >= CONFIRM_HITS && it.lastAt >= cutoff }
    }

    /**
     * The paragraph lines under one device in the notebook: the multiple
     * place flag first, then the return. Content only; the section
     * renderer owns the label the device is shown under.
     *
     * When [exporting], [streets] is ignored and coordinates are masked.
     */
    fun detailLines(
        record: Record,
        now: Long,
        zone: ZoneId,
        exporting: Boolean = false,
        streets: Map<String, String> = emptyMap(),
    ): List<String> {
        val places = placesInWindow(record, now).sortedBy { it.firstAt }
        val out = ArrayList<String>(places.size + 2)
        // With fewer than two confirmed places there are no place lines at all. Only the return
        // line can remain.
        if (places.size >= 2) {
            // "Today" only when every visit falls on today's date.
            val sameDay = places.all { onSameDay(it.firstAt, now, zone) && onSameDay(it.lastAt, now, zone) }
            val count = if (sameDay) "${places.size} places today"
            else "${places.size} places"
            out.add("Seen at $count")
            // No street names in an export.
            val names = if (exporting) emptyMap() else streets
            for (p in places) out.add(placeLine(p, zone, now, exporting, names))
        }
        // A return can be added without place lines. section drops such paragraphs.
        returnLine(record, now).takeIf { it.isNotEmpty() }?.let { out.add(it) }
        return out
    }

    /** One place, already reduced to the pieces the screen wraps separately. */
    data class VisitParts(
        val time: String,
        /** What the person named it, or "" when there is none. */
        val name: String,
        val street: String,
        val coord: String,
    )

    /**
     * A visit as the notebook shows it and its export repeats it. When
     * [shared], the coordinate is masked and no street is named.
     */
    internal fun visitParts(
        place: Place,
        now: Long,
        zone: ZoneId,
        shared: Boolean,
        streets: Map<String, String>,
    ): VisitParts = VisitParts(
        time = span(place, zone, now, gap = true),
        name = blankToNull(place.name).orEmpty(),
        street = if (shared) "" else Geo.nameNear(place.lat, place.lon, streets, 100.0).orEmpty(),
        coord = if (shared) "masked" else Geo.screenCoord(place.lat, place.lon, false).orEmpty(),
    )

    /**
     * "Heard again after 40 minutes." for a return within the last day,
     * or "" when there is none to show.
     */
    internal fun returnLine(record: Record, now: Long): String {
        if (record.returnAt <= 0L || record.returnGapMs < RETURN_MS) return ""
        val age = now - record.returnAt
        /**
         * Hidden when returnAt is later than now. A return exactly RETURN_SHOW_MS old is still
         * shown.
         */
        if (age < 0L || age >= RETURN_SHOW_MS + 1) return ""
        return "Heard again after ${gapPhrase(record.returnGapMs)}"
    }

    /**
     * The whole notebook as text, or null when there is nothing in it to
     * send. Only addresses heard at two or more places are written, those
     * at the most places first.
     */
    fun section(
        devices: List<Sighting>,
        records: List<Record>,
        names: Map<String, String>,
        customNames: Map<String, String>,
        mineKeys: Set<String>,
        now: Long,
        zone: ZoneId = ZoneId.systemDefault(),
        exporting: Boolean = false,
        streets: Map<String, String> = emptyMap(),
    ): String? {
        if (records.isEmpty() || devices.isEmpty()) return null
        val byId = HashMap<String, Record>(records.size)
        for (r in records) byId[r.id] = r

        data class Row(val count: Int, val text: String)
        val rows = ArrayList<Row>()
        val seen = HashSet<String>()
        for (d in devices) {
            /**
             * Called without wardriven, so Wi-Fi records and non-finder BLE records are never
             * written into the section, even if the memory holds them.
             */
            val id = accept(d, names, mineKeys) ?: continue
            /**
             * When several sightings map to one key, only the first one's name and MAC head the
             * paragraph.
             */
            if (!seen.add(id)) continue
            val record = byId[id] ?: continue
            val lines = detailLines(record, now, zone, exporting, streets)
            if (lines.isEmpty()) continue
            // A return alone does not make a paragraph; it needs the place line.
            if (lines.none { it.startsWith("Seen at ") }) continue
            val count = placeCount(record, now)
            val body = buildString {
                // Two spaces separate the report name from the MAC, and body lines are indented by
                // two.
                append(d.reportName(customNames)).append("  ").append(d.mac)
                for (l in lines) append('\n').append("  ").append(l)
            }
            rows.add(Row(count, body))
        }
        if (rows.isEmpty()) return null
        // The sort is stable, so addresses with equal place counts keep the order of devices.
        if (rows.size > 1) rows.sortByDescending { it.count }

        return buildString {
            append("A stable address heard at two or more places in the last 7 days. ")
            append("The times are when this phone heard it. ")
            append("The coordinates are where this phone was.")
            for (r in rows) append('\n').append(r.text)
        }
    }

    private fun counted(record: Record, now: Long): List<Place> {
        val cutoff = now - RETAIN_MS
        return record.places.filter { it.count >= CONFIRM_HITS && it.lastAt >= cutoff }
    }

    private fun nearest(places: List<Place>, lat: Double, lon: Double): Place? {
        var best: Place? = null
        // Starting at SEPARATION_M with a strict comparison means a place exactly 100 m away is
        // not near. It returns null when no place is closer.
        var bestDistance = SEPARATION_M
        for (p in places) {
            val d = Geo.meters(p.lat, p.lon, lat, lon)
            if (d < bestDistance) {
                bestDistance = d
                best = p
            }
        }
        return best
    }

    /**
     * The 0.0 fallbacks are not reached from note, which only opens places when both coordinates
     * are present.
     */
    private fun openPlace(hear: Hear): Place =
        Place(hear.lat ?: 0.0, hear.lon ?: 0.0, hear.at, hear.at, 1, blankToNull(hear.sitLabel))

    private fun touch(place: Place, hear: Hear): Place =
        place.copy(lastAt = hear.at, count = place.count + 1, name = place.name ?: blankToNull(hear.sitLabel))

    /**
     * Bound the record to [MAX_PLACES]. With several unconfirmed places
     * the stalest of them goes first; otherwise the stalest confirmed
     * place goes. A single candidate beside at most [MAX_PLACES]
     * confirmed places is kept as it is.
     */
    private fun cap(places: List<Place>): List<Place> {
        val kept = places.toMutableList()
        while (kept.size > MAX_PLACES) {
            val uncounted = kept.filter { it.count < CONFIRM_HITS }
            val confirmed = kept.filter { it.count >= CONFIRM_HITS }
            val victim = when {
                // This break is what lets the list end at MAX_PLACES + 1: eight confirmed places
                // plus one new candidate make nine, and all nine are kept until that candidate is
                // confirmed or a second one appears.
                uncounted.size == 1 && confirmed.size <= MAX_PLACES -> break
                // The stalest open candidate is the guess that never found a partner.
                uncounted.size > 1 -> uncounted.minBy { it.lastAt }
                confirmed.isNotEmpty() -> confirmed.minBy { it.lastAt }
                else -> uncounted.minBy { it.lastAt }
            }
            kept.remove(victim)
        }
        return kept
    }

    /**
     * One place, as the notebook and its export both say it: a name if
     * you gave one, when, then a street and the coordinate.
     */
    private fun placeLine(
        place: Place,
        zone: ZoneId,
        now: Long,
        exporting: Boolean,
        streets: Map<String, String>,
    ): String {
        val parts = visitParts(place, now, zone, exporting, streets)
        // The notebook line uses the tight dash, while visitParts.time uses the spaced one.
        // parts.time is not read here.
        val head = span(place, zone, now, gap = false)
        val named = if (parts.name.isEmpty()) head else "${parts.name} \u00b7 $head"
        if (parts.coord.isEmpty()) return named
        return if (parts.street.isEmpty()) "$named \u00b7 ${parts.coord}"
        else "$named \u00b7 ${parts.street} \u00b7 ${parts.coord}"
    }

    /**
     * A time span, with dates only when the visit is not entirely today.
     * [gap] puts spaces around the en dash.
     */
    private fun span(place: Place, zone: ZoneId, now: Long, gap: Boolean): String {
        val dash = if (gap) " \u2013 " else "\u2013"
        // Dates are shown whenever either edge of the visit falls off today's date in zone.
        val sticky = !(onSameDay(place.firstAt, now, zone) && onSameDay(place.lastAt, now, zone))
        var first = formatAt(place.firstAt, zone, sticky)
        val last = formatAt(place.lastAt, zone, sticky)
        val lastClock = clock.format(Instant.ofEpochMilli(place.lastAt).atZone(zone))
        when {
            // The visit began and ended in the same displayed minute, so one time is shown.
            first == last -> Unit
            sticky && onSameDay(place.firstAt, place.lastAt, zone) ->
                // Still one day, so the second edge needs only the clock.
                first = first + dash + lastClock
            sticky -> first = first + dash + formatAt(place.lastAt, zone, true)
            // Both edges are today and only clocks are shown, for example "09:05–09:40".
            first != lastClock -> first = first + dash + lastClock
        }
        return first
    }

    /** Whether two instants fall on the same local date in [zone]. */
    private fun onSameDay(a: Long, b: Long, zone: ZoneId): Boolean =
        localDate(a, zone) == localDate(b, zone)

    internal fun localDate(at: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(at).atZone(zone).toLocalDate()

    private fun formatAt(at: Long, zone: ZoneId, withDate: Boolean): String = when {
        withDate -> dayClock.format(Instant.ofEpochMilli(at).atZone(zone))
        else -> clock.format(Instant.ofEpochMilli(at).atZone(zone))
    }

    /**
     * A quiet gap worded the way a person times one: "47 minutes",
     * "3 hours", "3 days".
     */
    private fun gapPhrase(ms: Long): String {
        // Rounded to the nearest minute, never below one. For example, 20 min 29 s gives "20
        // minutes". 119 min 40 s rounds to 120 minutes, which becomes "2 hours". 47.5 h rounds to
        // 48 hours, which becomes "2 days".
        val minutes = ((ms + 30_000L) / 60_000L).toInt().coerceAtLeast(1)
        if (minutes < 120) return if (minutes == 1) "1 minute" else "$minutes minutes"
        val hours = (minutes + 30) / 60
        if (hours < 48) return if (hours == 1) "1 hour" else "$hours hours"
        val days = (hours + 12) / 24
        return if (days == 1) "1 day" else "$days days"
    }

    private fun blankToNull(value: String?): String? =
        value?.trim()?.ifBlank { null }

    /**
     * Locale.US keeps month names and digits the same on every phone, which the export relies on
     * for stable text.
     */
    private val clock: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.US)

    private val dayClock: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US)

    const val FORMAT = "veltaza-places"
}
