/*
 * Builds the optional key/value extras for the alert broadcast and decides whether any are sent at
 * all. The event factories (watched, quiet, radioEvent) resolve a fleet through fleetOf and drop a
 * custom name that only repeats the fleet name. extras then checks the feature switch, the
 * private-radio flag, the package name, the token, the per-kind switch, the time and the text
 * before it fills an ordered map. The token helpers generate and normalise the feed token, so
 * ensure keeps a valid one in settings and forExport removes it. Free text passes through line and
 * clip, which strip control characters and MAC-like strings and cap its length.
 */
package app.veltaza.domain

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

/**
 * Optional structured extras for the alert broadcast: kind, event time, readable text, the feed
 * token, and only the event evidence for that alert type.
 */
object AlertFeed {
    const val ACTION = "app.veltaza.ALERT"
    const val PACKAGE_MAX = 200
    const val PACKAGE_EXAMPLE = "net.dinglisch.android.taskerm"

    const val KIND_WATCHED = "watched_radio"
    const val KIND_EMERGENCY = "remote_id"
    const val KIND_DRONE = "drone_near"
    const val KIND_SWARM = "drone_swarm"
    const val KIND_TRACKER = "tracker"
    const val KIND_TRUSTED = "trusted_network"
    const val KIND_CAMERA = "camera"
    const val KIND_CELL = "cell"
    const val KIND_GNSS = "gnss"
    const val KIND_QUIET = "radio_quiet"

    /**
     * Every key extras can emit; the set's size also sizes the map that extras builds.
     */
    val EXTRA_KEYS: Set<String> = setOf(
        "kind", "time", "text", "token", "class", "signature", "name",
        "radio", "rssi", "address", "lat", "lon",
    )
    const val TOKEN_LENGTH = 8
    const val TEXT_MAX = 180
    /**
     * 32 symbols over 8 positions gives 32^8 = 2^40 possible tokens.
     */
    private const val ALPHABET = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ" // no 0/O/1/I

    /**
     * Needs at least two dot-separated segments, each starting with a letter: "a.b" passes, while
     * "a" and "a..b" fail.
     */
    private val PACKAGE_RE = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$")
    private val MAC_RE = Regex("\\b[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}\\b")
    private val CONTROL_RE = Regex("[\\p{Cc}\\p{Zl}\\p{Zp}]+")
    private val SPACE_RE = Regex("[\\s\\p{Z}]+")

    data class Event(
        val kind: String,
        /** Readable notification body. */
        val text: String,
        val timeMs: Long,
        val signatureClass: String = "",
        val signature: String = "",
        val name: String = "",
        val radio: String = "", // "ble" | "wifi"
        val rssi: Int? = null,
        val address: String = "",
    )

    /**
     * Each character is drawn independently through nextInt(32), so every symbol is equally likely
     * at every position.
     */
    fun newToken(random: Random = SecureRandom()): String =
        buildString(TOKEN_LENGTH) {
            repeat(TOKEN_LENGTH) { append(ALPHABET[random.nextInt(ALPHABET.length)]) }
        }

    /**
     * Returns the canonical token or an empty string. For example, " abcd2345 " becomes
     * "ABCD2345", while "ABCDO234" is rejected because 'O' is not in ALPHABET.
     */
    fun cleanToken(raw: String?): String {
        val t = raw?.trim()?.uppercase(Locale.US).orEmpty()
        return t.takeIf { it.length == TOKEN_LENGTH && it.all { c -> c in ALPHABET } }.orEmpty()
    }

    /**
     * Returns the same instance when the stored token is already canonical. A token that only
     * becomes valid after trimming or upper-casing is stored in its cleaned form, and anything
     * else is replaced with a fresh token.
     */
    fun ensure(settings: AppSettings, random: Random = SecureRandom()): AppSettings {
        val current = cleanToken(settings.alertFeedToken)
        if (current.isNotEmpty() && current == settings.alertFeedToken) return settings
        return settings.copy(alertFeedToken = current.ifEmpty { newToken(random) })
    }

    fun forExport(settings: AppSettings): AppSettings =
        if (settings.alertFeedToken.isEmpty()) settings else settings.copy(alertFeedToken = "")

    /**
     * Trims the input, then requires 3 to PACKAGE_MAX characters and a PACKAGE_RE match; otherwise
     * returns null.
     */
    fun packageName(raw: String): String? {
        val p = raw.trim()
        return p.takeIf { it.length in 3..PACKAGE_MAX && PACKAGE_RE.matches(it) }
    }

    /**
     * The input is cut to 4000 characters before any regex runs. Then control and line-separator
     * runs become spaces, MAC-like strings are blanked, whitespace runs collapse, and the result
     * is clipped to TEXT_MAX. For example, "Tag\nAA:BB:CC:DD:EE:FF near" becomes "Tag near".
     */
    fun line(raw: String): String {
        val clipped = raw.let { if (it.length > 4000) it.take(4000) else it }
        return clip(clipped.replace(CONTROL_RE, " ").replace(MAC_RE, " ").replace(SPACE_RE, " ").trim(), TEXT_MAX)
    }

    /**
     * Keeps only hex characters and needs exactly 12 of them. For example, "aa-bb-cc-dd-ee-ff"
     * becomes "AA:BB:CC:DD:EE:FF", and anything shorter or longer gives null.
     */
    fun macExtra(raw: String): String? {
        val hex = raw.filter { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }
        if (hex.length != 12) return null
        return hex.chunked(2).joinToString(":") { it.uppercase(Locale.US) }
    }

    fun radioToken(kind: RadioKind): String = when (kind) {
        RadioKind.BLE -> "ble"
        RadioKind.WIFI -> "wifi"
    }

    /**
     * An explicit, non-blank fleetId wins. Otherwise the first fleet in list order whose id the
     * device carries is used, and null means no match.
     */
    fun fleetOf(fleetId: String?, deviceFleetIds: Set<String>, fleets: List<Fleet>): Fleet? =
        fleets.firstOrNull { !fleetId.isNullOrBlank() && it.id == fleetId }
            ?: fleets.firstOrNull { it.id in deviceFleetIds }

    /**
     * The target's label counts as a name only when the target has a deviceKey. The body falls
     * back from that name to the fleet name, then to the fleet class label.
     */
    fun watched(target: WatchTarget, device: Sighting, fleets: List<Fleet>, timeMs: Long): Event {
        val fleet = fleetOf(target.fleetId, device.fleetIds, fleets)
        val fleetName = fleet?.name?.trim().orEmpty()
        val fleetClass = fleet?.kind?.label().orEmpty()
        val name = distinctName(if (target.deviceKey != null) target.label.trim() else "", fleetName)
        return Event(
            KIND_WATCHED,
            name.ifBlank { fleetName.ifBlank { fleetClass } },
            timeMs,
            signatureClass = fleetClass,
            signature = fleetName,
            name = name,
            radio = radioToken(device.kind),
            rssi = device.rssi.takeIf(Rssi::measured),
            address = device.mac,
        )
    }

    /**
     * The body comes from the quiet-alert language template filled with cueName. Radio, rssi and
     * address come from the edge, and the sighting only supplies fleet ids.
     */
    fun quiet(
        row: WatchTarget,
        edge: QuietEdge,
        sighting: Sighting?,
        fleets: List<Fleet>,
        cueName: String,
        timeMs: Long,
    ): Event {
        val fleet = fleetOf(row.fleetId, sighting?.fleetIds ?: emptySet(), fleets)
        val fleetName = fleet?.name?.trim().orEmpty()
        val fleetClass = fleet?.kind?.label().orEmpty()
        val name = distinctName(row.label.trim(), fleetName)
        return Event(
            KIND_QUIET,
            LanguageText.text("alert.quiet.voice", mapOf("name" to cueName)),
            timeMs,
            signatureClass = fleetClass,
            signature = fleetName,
            name = name,
            radio = radioToken(edge.kind),
            rssi = edge.rssi.takeIf(Rssi::measured),
            address = edge.mac,
        )
    }

    /**
     * Builds an event from an optional sighting and its fleet; explicitly passed radio, rssi and
     * address take precedence over the sighting's values.
     */
    @Suppress("LongParameterList")
    fun radioEvent(
        kind: String,
        text: String,
        timeMs: Long,
        sighting: Sighting? = null,
        fleets: List<Fleet> = emptyList(),
        fleetId: String? = null,
        customName: String = "",
        radio: String? = null,
        rssi: Int? = null,
        address: String? = null,
    ): Event {
        val fleet = fleetOf(fleetId, sighting?.fleetIds ?: emptySet(), fleets)
        val fleetName = fleet?.name?.trim().orEmpty()
        val fleetClass = fleet?.kind?.label().orEmpty()
        val name = distinctName(customName.trim(), fleetName)
        return Event(
            kind,
            text,
            timeMs,
            signatureClass = fleetClass,
            signature = fleetName,
            name = name,
            radio = radio ?: sighting?.let { radioToken(it.kind) }.orEmpty(),
            rssi = rssi ?: sighting?.rssi?.takeIf(Rssi::measured),
            address = address ?: sighting?.mac.orEmpty(),
        )
    }

    /**
     * Null means “send no extras”: disabled feature, private radios, missing package or token,
     * disabled kind, or an event without time or text.
     */
    fun extras(
        settings: AppSettings,
        keepPrivateRadios: Boolean,
        event: Event,
        lat: Double? = null,
        lon: Double? = null,
    ): Map<String, String>? {
        // The checks run from cheapest to costliest, and any failure means no extras at all.
        if (keepPrivateRadios || !settings.alertFeed) return null
        if (packageName(settings.alertFeedPackage) == null) return null
        // The token is cleaned again here, so a stored value that is not canonical is sent in
        // canonical form or blocks the extras.
        val token = cleanToken(settings.alertFeedToken).takeIf { it.isNotEmpty() } ?: return null
        if (!enabled(settings, event.kind)) return null
        if (event.timeMs <= 0L) return null
        // Text that is empty after cleaning blocks the extras, so a body made only of MAC
        // addresses sends nothing.
        val text = line(event.text).takeIf { it.isNotEmpty() } ?: return null

        // LinkedHashMap keeps insertion order: kind, time, text and token always come first.
        val map = LinkedHashMap<String, String>(EXTRA_KEYS.size)
        map["kind"] = event.kind
        map["time"] = event.timeMs.toString()
        map["text"] = text
        map["token"] = token
        val bare = event.kind in BARE
        // Trusted-network events keep their radio data but carry no class, signature or name; BARE
        // kinds carry neither.
        if (!bare && event.kind != KIND_TRUSTED) {
            // put skips values that are empty after cleaning, so absent fields produce no key.
            put(map, "class", clip(line(event.signatureClass), 48))
            put(map, "signature", clip(line(event.signature), 80))
            put(map, "name", clip(line(event.name), 80))
        }
        if (!bare) {
            val radio = event.radio.trim().lowercase(Locale.US)
            if (radio == "ble" || radio == "wifi") map["radio"] = radio
            val rssi = event.rssi
            // Rssi is sent only when the user opted in and the reading counts as measured.
            if (settings.alertFeedRssi && rssi != null && Rssi.measured(rssi)) {
                map["rssi"] = rssi.toString()
            }
            if (settings.alertFeedAddress) macExtra(event.address)?.let { map["address"] = it }
        }
        // Position does not depend on the kind, so BARE kinds can still carry lat and lon.
        if (settings.alertFeedPosition && inRange(lat, lon)) {
            map["lat"] = coord(lat!!)
            map["lon"] = coord(lon!!)
        }
        return map
    }

    // Kinds whose extras carry no radio, signature or name details.
    private val BARE: Set<String> = setOf(KIND_GNSS, KIND_CELL, KIND_SWARM, KIND_CAMERA)

    /**
     * An unknown kind maps to false, so extras returns null for it.
     */
    private fun enabled(settings: AppSettings, kind: String): Boolean = when (kind) {
        KIND_WATCHED -> settings.alertFeedWatched
        KIND_EMERGENCY -> settings.alertFeedEmergency
        KIND_DRONE -> settings.alertFeedDrone
        KIND_SWARM -> settings.alertFeedSwarm
        KIND_TRACKER -> settings.alertFeedTracker
        KIND_TRUSTED -> settings.alertFeedTrusted
        KIND_CAMERA -> settings.alertFeedCamera
        KIND_CELL -> settings.alertFeedCell
        KIND_GNSS -> settings.alertFeedGnss
        KIND_QUIET -> settings.alertFeedQuiet
        else -> false
    }

    /**
     * A name equal to the fleet name ignoring case is dropped: "alpha" with fleet "Alpha" gives
     * "".
     */
    private fun distinctName(name: String, fleet: String): String =
        if (name.isEmpty() || name.equals(fleet, ignoreCase = true)) "" else name

    private fun put(map: MutableMap<String, String>, key: String, value: String) {
        if (value.isNotEmpty()) map[key] = value
    }

    /**
     * Both values must be present and finite and lie within ±90 latitude and ±180 longitude.
     */
    private fun inRange(lat: Double?, lon: Double?): Boolean =
        lat != null && lon != null &&
            !lat.isInfinite() && !lat.isNaN() && !lon.isInfinite() && !lon.isNaN() &&
            lat in -90.0..90.0 && lon in -180.0..180.0

    /**
     * Formats to six decimals, then strips trailing zeros and the dot: 12.5 gives "12.5", 3.0
     * gives "3", and -0.0000001 gives "0" rather than "-0".
     */
    private fun coord(v: Double): String =
        String.format(Locale.US, "%.6f", v).trimEnd('0').trimEnd('.').let { if (it == "-0") "0" else it }

    /**
     * Trims before measuring. With max 80 and a high surrogate at index 79, only 79 characters are
     * kept, and the remainder is trimmed again.
     */
    private fun clip(text: String, max: Int): String {
        val t = text.trim()
        if (t.length <= max) return t
        // Never split a surrogate pair.
        val cut = if (max > 0 && t[max - 1].isHighSurrogate()) max - 1 else max
        return t.take(cut).trimEnd()
    }
}
