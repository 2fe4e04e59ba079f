package app.veltaza.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Cursor-on-Target events as TAK reads them: a marker, a route, a GNSS interference pin, a
 * trusted network's twin and its tombstone, and the uids and map faces Veltaza gives them.
 */
object CotEvent {
    /** CE, LE and HAE of a point whose error or height is not known. */
    const val UNKNOWN = 9_999_999.0

    fun time(ms: Long): String {
        val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        f.timeZone = TimeZone.getTimeZone("UTC")
        return f.format(Date(ms))
    }

    fun xmlEscape(s: String): String {
        val sb = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&apos;")
                else -> if (c >= ' ' || c == '\n' || c == '\t') sb.append(c)
            }
        }
        return sb.toString()
    }

    /** The phone's own pin: tagged with the install tag, or the legacy uid without one. */
    fun selfUid(tag: String): String {
        val t = TakInstall.clean(tag)
        return if (t.isEmpty()) TakInstall.LEGACY_SELF_UID else "VELTAZA-SELF-$t"
    }

    /** A sighting's marker, VELTAZA-<tag>-<key> (VELTAZA-<key> without a tag). */
    fun uid(d: Sighting, tag: String): String {
        val t = TakInstall.clean(tag)
        val key = d.key.uppercase(Locale.US).map { if (it.isLetterOrDigit()) it else '-' }
            .joinToString("").trim('-').ifBlank { "RADIO" }
        return if (t.isEmpty()) "VELTAZA-$key" else "VELTAZA-$t-$key"
    }

    /** Where the phone heard the sighting. */
    fun hereUid(d: Sighting, tag: String): String = uid(d, tag) + "-HERE"

    /** The operator position a drone advertises. */
    fun pilotUid(d: Sighting, tag: String): String = uid(d, tag) + "-PILOT"

    /**
     * The map face of [d]: an advertised payload position is an air track, the heard place a
     * ground point; [direct] is the operator the drone names. Watched radios are red, the
     * viewer's own green, fleet hits orange, the rest yellow. [via] names the phone that heard it.
     */
    fun face(d: Sighting, fleets: List<Fleet>, watchlist: List<WatchTarget>, advertised: Boolean,
        tag: String, direct: Boolean = false, via: String? = null): TakFace {
        val target = watchlist.firstOrNull { it.deviceKey == d.key }
            ?: watchlist.firstOrNull { t -> t.fleetId != null && t.fleetId in d.fleetIds }
        val fleetNames = fleets.filter { it.id in d.fleetIds }.map { it.name }.filter { it.isNotBlank() }
        val title = target?.label?.trim()?.takeIf { it.isNotEmpty() }
            ?: d.name.trim().takeIf { it.isNotEmpty() }
            ?: d.payloadUasId?.trim()?.takeIf { it.isNotEmpty() }
            ?: fleetNames.firstOrNull()
            ?: (d.kind.name + " " + d.mac.takeLast(5))
        val callsign = (if (direct) "$title pilot" else title).take(32)
        val group = when {
            target?.mine == true -> "Green"
            target != null -> "Red"
            fleetNames.isNotEmpty() -> "Orange"
            else -> "Yellow"
        }
        val type = when {
            direct -> "a-u-G-U-C"
            advertised -> "a-u-A-M-F-Q"
            else -> "a-u-G"
        }
        val remarks = buildString {
            append(d.kind.name).append(' ').append(d.mac)
            if (Rssi.measured(d.rssi)) append(" · ").append(d.rssi).append(" dBm")
            d.vendor?.takeIf { it.isNotBlank() }?.let { append(" · ").append(it) }
            if (fleetNames.isNotEmpty()) append('\n').append(fleetNames.joinToString(", "))
            d.payloadUasId?.takeIf { it.isNotBlank() && !direct }?.let { append("\nUAS ").append(it) }
            if (!advertised && !direct) append("\nWhere this phone heard it.")
            via?.let { append("\nvia ").append(it) }
        }.take(TakDefaults.REMARKS_MAX)
        return TakFace(
            callsign = callsign,
            remarks = remarks,
            cotType = type,
            group = group,
            hae = if (advertised && !direct) d.payloadAlt ?: UNKNOWN else UNKNOWN,
            course = if (advertised && !direct) d.payloadHeading else null,
            speed = if (advertised && !direct) d.payloadSpeed else null,
            linkUid = if (direct) uid(d, tag) else null,
            linkType = if (direct) "a-u-A-M-F-Q" else null,
        )
    }

    /** One marker event; [stale] overrides now + [staleMs], [at] is when the position held. */
    fun render(uid: String, face: TakFace, lat: Double, lon: Double, now: Long, staleMs: Long,
        stale: Long = now + staleMs, at: Long = now): String {
        val sb = StringBuilder()
        head(sb, uid, face.cotType, now, at, stale)
        point(sb, lat, lon, face.hae, face.ce)
        sb.append("<detail>")
        sb.append("<contact callsign=\"").append(xmlEscape(face.callsign)).append("\"/>")
        sb.append("<__group name=\"").append(xmlEscape(face.group))
            .append("\" role=\"").append(xmlEscape(face.role)).append("\"/>")
        if (face.course != null || face.speed != null) {
            sb.append("<track course=\"").append(num(face.course ?: 0.0))
                .append("\" speed=\"").append(num(face.speed ?: 0.0)).append("\"/>")
        }
        face.linkUid?.let {
            sb.append("<link uid=\"").append(xmlEscape(it)).append("\" type=\"")
                .append(xmlEscape(face.linkType ?: "a-u-G")).append("\" relation=\"p-p\"/>")
        }
        sb.append("<remarks>").append(xmlEscape(face.remarks)).append("</remarks>")
        sb.append("</detail></event>")
        return sb.toString()
    }

    /** A route through [points] (lat, lon), drawn in [stroke] (ARGB). */
    fun routeXml(uid: String, name: String, points: List<Pair<Double, Double>>, group: String,
        stroke: Int, now: Long, staleMs: Long = TakDefaults.STALE_MS,
        stale: Long = now + staleMs, at: Long = now): String {
        val first = points.firstOrNull() ?: (0.0 to 0.0)
        val sb = StringBuilder()
        head(sb, uid, "b-m-r", now, at, stale)
        point(sb, first.first, first.second, UNKNOWN, UNKNOWN)
        sb.append("<detail>")
        points.forEachIndexed { i, (lat, lon) ->
            sb.append("<link uid=\"").append(xmlEscape("$uid-$i")).append("\" type=\"b-m-p-c\" point=\"")
                .append(num(lat)).append(',').append(num(lon)).append("\" relation=\"c\"/>")
        }
        sb.append("<contact callsign=\"").append(xmlEscape(name)).append("\"/>")
        sb.append("<__group name=\"").append(xmlEscape(group)).append("\" role=\"Team Member\"/>")
        sb.append("<link_attr color=\"").append(stroke).append("\" method=\"Walking\" direction=\"Infil\"")
            .append(" routetype=\"Primary\" order=\"Ascending Check Points\"/>")
        sb.append("<strokeColor value=\"").append(stroke).append("\"/>")
        sb.append("<strokeWeight value=\"3.0\"/>")
        sb.append("<__routeinfo><__navcues/></__routeinfo>")
        sb.append("</detail></event>")
        return sb.toString()
    }

    /** Where the phone was when it noticed GNSS interference, captured at [capturedAt]. */
    fun gnssPinXml(uid: String, lat: Double, lon: Double, now: Long, staleMs: Long,
        stale: Long = now + staleMs, remarks: String = TakGnss.CALLOUT,
        capturedAt: Long = now): String = render(uid,
        TakFace(TakGnss.CALLOUT, remarks.take(TakDefaults.REMARKS_MAX), "a-u-G", "Magenta"),
        lat, lon, now, staleMs, stale = stale, at = capturedAt)

    /** A possible evil twin of a trusted network, heard where the phone was. */
    fun twinXml(uid: String, lat: Double, lon: Double, now: Long, callsign: String,
        remarks: String, staleMs: Long): String = render(uid,
        TakFace(callsign.take(32), remarks.take(TakDefaults.REMARKS_MAX), "a-h-G", "Red"),
        lat, lon, now, staleMs)

    /** The same marker sent once more, already stale, so TAK greys it out. */
    fun tombstoneXml(uid: String, lat: Double, lon: Double, now: Long, callsign: String,
        remarks: String): String = render(uid,
        TakFace(callsign.take(32), remarks.take(TakDefaults.REMARKS_MAX), "a-h-G", "Red"),
        lat, lon, now, 0L, stale = now)

    private fun head(sb: StringBuilder, uid: String, type: String, now: Long, at: Long, stale: Long) {
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>")
        sb.append("<event version=\"2.0\" uid=\"").append(xmlEscape(uid))
            .append("\" type=\"").append(xmlEscape(type)).append("\" how=\"m-g\"")
            .append(" time=\"").append(time(now)).append("\" start=\"").append(time(at))
            .append("\" stale=\"").append(time(maxOf(stale, at))).append("\">")
    }

    private fun point(sb: StringBuilder, lat: Double, lon: Double, hae: Double, ce: Double) {
        sb.append("<point lat=\"").append(num(lat)).append("\" lon=\"").append(num(lon))
            .append("\" hae=\"").append(num(hae)).append("\" ce=\"").append(num(ce))
            .append("\" le=\"").append(num(UNKNOWN)).append("\"/>")
    }

    private fun num(v: Double): String = String.format(Locale.US, "%.7f", v).trimEnd('0').trimEnd('.')
        .let { if (it == "-0") "0" else it }
}
