/*
 * Turns logged radios into one map file in four text formats. render first resolves each radio to
 * a pin, which is a checked position plus its display title and notes, and drops radios it cannot
 * place. It then hands the pins and the filtered path to one writer. Each writer appends a header,
 * one entry per pin with a progress call after it, the track if there is one, and a closing line.
 * The formatting helpers are shared by the writers: coord, iso and round6 for numbers and times,
 * esc for XML text and cell for CSV.
 */
package app.veltaza.domain

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Radios that carry a position as a map file: GPX waypoints, KML placemarks, a WiGLE CSV or a
 * GeoJSON feature collection, with the phone's path as a track when one is given. [render]
 * places each radio at [LogRadio.lat]/[LogRadio.lon], or at its entry in `precise` when it has
 * one, and names it by the user's label, else its advertised name, else its address.
 */
object GeoExport {

    /**
     * extension goes after the final dot in suggestedName, so WiGLE files end in ".wigle.csv".
     */
    enum class Format(val extension: String) {
        GPX("gpx"),
        KML("kml"),
        WIGLE("wigle.csv"),
        GEOJSON("geojson"),
    }

    /** The map format of an export kind; null for the kinds that are no map. */
    fun formatOf(kind: LogExportKind): Format? = when (kind) {
        LogExportKind.GPX -> Format.GPX
        LogExportKind.KML -> Format.KML
        LogExportKind.WIGLE -> Format.WIGLE
        LogExportKind.GEOJSON -> Format.GEOJSON
        // Every remaining kind is named instead of using else, so a new LogExportKind will not
        // compile here until it gets a format or null.
        LogExportKind.LOG_CSV, LogExportKind.LOG_JSONL, LogExportKind.ATAK, LogExportKind.COLLECTION -> null
    }

    /** A log export's file name, e.g. "veltaza-log-20250101-120000.gpx"; [stamp] is the local time. */
    fun suggestedName(format: Format, stamp: String): String = "veltaza-log-$stamp.${format.extension}"

    /**
     * The file text. [onProgress] hears (radios written, all radios) after each radio; [generatedBy]
     * is the phone's "model=…,release=…,device=…" line; [path] is drawn as the operator's track
     * when it has two points or more; [name] names the document.
     */
    fun render(
        kind: Format,
        radios: List<LogRadio>,
        precise: Map<String, Pair<Double, Double>>,
        version: String,
        generatedBy: String,
        onProgress: (Int, Int) -> Unit = { _, _ -> },
        labels: Map<String, String> = emptyMap(),
        notes: Map<String, String> = emptyMap(),
        path: List<GpsSample> = emptyList(),
        name: String = "Veltaza",
    ): String {
        // A precise entry wins over the logged fix. Without one, a null lat or lon drops the
        // radio. Either source must still pass validCoord, or the radio gets no pin.
        val pins = radios.mapNotNull { r ->
            val (lat, lon) = precise[r.key] ?: ((r.lat ?: return@mapNotNull null) to (r.lon ?: return@mapNotNull null))
            if (PayloadLocation.validCoord(lat, lon)) Pin(r, lat, lon, title(r, labels), notes[r.key].orEmpty()) else null
        }
        // Invalid samples are removed before the size check. Three samples with one bad fix keep
        // two and draw a track; a single valid sample gives an empty list, and every writer then
        // skips the track.
        val track = path.filter { PayloadLocation.validCoord(it.lat, it.lon) }.takeIf { it.size >= 2 }.orEmpty()
        // The total reported is the number of pins, so radios without a usable position are not
        // counted.
        val progress = { done: Int -> onProgress(done, pins.size) }
        return when (kind) {
            Format.GPX -> gpx(pins, track, version, generatedBy, name, progress)
            Format.KML -> kml(pins, track, version, generatedBy, name, progress)
            Format.WIGLE -> wigle(pins, version, generatedBy, progress)
            Format.GEOJSON -> geojson(pins, track, version, generatedBy, name, progress)
        }
    }

    private class Pin(val radio: LogRadio, val lat: Double, val lon: Double, val title: String, val notes: String)

    /**
     * The label is trimmed first, so a blank label falls through to the advertised name. A name of
     * only spaces falls through to the MAC.
     */
    private fun title(r: LogRadio, labels: Map<String, String>): String =
        labels[r.key]?.trim()?.takeIf { it.isNotEmpty() } ?: r.name.trim().ifEmpty { r.mac }

    /** The lines a pin's description carries. */
    private fun details(p: Pin): List<String> {
        val r = p.radio
        // listOfNotNull drops each absent line. The advertised name appears only when it differs
        // from the title, so it is not shown twice.
        return listOfNotNull(
            "${r.kind.name} ${r.mac}",
            r.name.trim().takeIf { it.isNotEmpty() && it != p.title },
            r.vendor?.takeIf { it.isNotBlank() },
            "RSSI ${r.rssi} dBm · ${r.hits} heard",
            "${iso(r.firstSeen)} – ${iso(r.lastSeen)}",
            r.signatures.takeIf { it.isNotEmpty() }?.joinToString(", "),
            p.notes.takeIf { it.isNotBlank() },
        )
    }

    private fun gpx(
        pins: List<Pin>, track: List<GpsSample>, version: String, generatedBy: String, name: String,
        progress: (Int) -> Unit,
    ): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        // The version sits inside an attribute value, so it is escaped like the element text.
        append("<gpx version=\"1.1\" creator=\"Veltaza ").append(esc(version))
            .append("\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        append("  <metadata><name>").append(esc(name)).append("</name><desc>").append(esc(generatedBy))
            .append("</desc></metadata>\n")
        pins.forEachIndexed { i, p ->
            append("  <wpt lat=\"").append(coord(p.lat)).append("\" lon=\"").append(coord(p.lon)).append("\">")
            append("<time>").append(iso(p.radio.lastSeen)).append("</time>")
            append("<name>").append(esc(p.title)).append("</name>")
            // The detail lines are joined with newlines inside one desc element; esc leaves the
            // newlines as they are.
            append("<desc>").append(esc(details(p).joinToString("\n"))).append("</desc>")
            append("<type>").append(p.radio.kind.name).append("</type></wpt>\n")
            // Progress is called as i + 1 after each waypoint is written, so the last call reports
            // (n, n).
            progress(i + 1)
        }
        // The track follows all waypoints as one trkseg, each point stamped with its own sample
        // time.
        if (track.isNotEmpty()) {
            append("  <trk><name>Operator path</name><trkseg>\n")
            track.forEach {
                append("    <trkpt lat=\"").append(coord(it.lat)).append("\" lon=\"").append(coord(it.lon))
                    .append("\"><time>").append(iso(it.at)).append("</time></trkpt>\n")
            }
            append("  </trkseg></trk>\n")
        }
        append("</gpx>\n")
    }

    private fun kml(
        pins: List<Pin>, track: List<GpsSample>, version: String, generatedBy: String, name: String,
        progress: (Int) -> Unit,
    ): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n")
        append("  <name>").append(esc(name)).append("</name>\n")
        append("  <description>").append(esc("Veltaza $version · $generatedBy")).append("</description>\n")
        pins.forEachIndexed { i, p ->
            append("  <Placemark><name>").append(esc(p.title)).append("</name>")
            append("<description>").append(esc(details(p).joinToString("\n"))).append("</description>")
            append("<TimeStamp><when>").append(iso(p.radio.lastSeen)).append("</when></TimeStamp>")
            // KML writes longitude first, then latitude, which is the reverse of the GPX lat/lon
            // attributes above.
            append("<Point><coordinates>").append(coord(p.lon)).append(',').append(coord(p.lat))
                .append("</coordinates></Point></Placemark>\n")
            progress(i + 1)
        }
        if (track.isNotEmpty()) {
            append("  <Placemark><name>Operator path</name><LineString><coordinates>")
            // KML tuples are separated by spaces; each tuple is lon,lat with no altitude.
            append(track.joinToString(" ") { coord(it.lon) + "," + coord(it.lat) })
            append("</coordinates></LineString></Placemark>\n")
        }
        append("</Document></kml>\n")
    }

    /** WiGLE's CSV: its pre-header line with the app and phone, then one line a radio. */
    private fun wigle(pins: List<Pin>, version: String, generatedBy: String, progress: (Int) -> Unit): String =
        buildString {
            // The first line is the WiGLE pre-header; the second is the fixed column header that
            // each row below follows.
            append("WigleWifi-1.4,appRelease=").append(version).append(',').append(generatedBy).append('\n')
            append("MAC,SSID,AuthMode,FirstSeen,Channel,RSSI,CurrentLatitude,CurrentLongitude,AltitudeMeters,AccuracyMeters,Type\n")
            // This formatter is made for each call and set to UTC, so FirstSeen does not change
            // with the phone's time zone.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            pins.forEachIndexed { i, p ->
                val r = p.radio
                // Any kind other than Wi-Fi is written as a BLE row with "Misc [LE]" auth and
                // channel 0. Altitude and accuracy are always 0.
                val wifi = r.kind == RadioKind.WIFI
                append(listOf(
                    r.mac, r.name, if (wifi) r.capabilities else "Misc [LE]", time.format(Date(r.firstSeen)),
                    if (wifi) r.channel else 0, r.rssi, coord(p.lat), coord(p.lon), 0, 0, if (wifi) "WIFI" else "BLE",
                ).joinToString(",") { cell(it) }).append('\n')
                progress(i + 1)
            }
        }

    private fun geojson(
        pins: List<Pin>, track: List<GpsSample>, version: String, generatedBy: String, name: String,
        progress: (Int) -> Unit,
    ): String {
        val features = buildJsonArray {
            pins.forEachIndexed { i, p ->
                val r = p.radio
                // GeoJSON orders positions as longitude then latitude, so point takes lon first.
                add(feature(point(p.lon, p.lat), buildJsonObject {
                    put("key", r.key)
                    put("kind", r.kind.name)
                    put("mac", r.mac)
                    put("name", p.title)
                    // "advertised" is left out when the name is blank, and "vendor" when it is
                    // null, rather than written as empty or null values.
                    if (r.name.isNotBlank()) put("advertised", r.name)
                    r.vendor?.let { put("vendor", it) }
                    put("rssi", r.rssi)
                    put("hits", r.hits)
                    put("firstSeen", iso(r.firstSeen))
                    put("lastSeen", iso(r.lastSeen))
                    put("signatures", JsonArray(r.signatures.map { JsonPrimitive(it) }))
                    if (p.notes.isNotBlank()) put("notes", p.notes)
                }))
                progress(i + 1)
            }
            if (track.isNotEmpty()) {
                val line = buildJsonObject {
                    put("type", "LineString")
                    // This reuses the coordinates array that point builds, so track positions get
                    // the same six-decimal rounding as the pins. point always sets "coordinates",
                    // so the lookup finds it.
                    put("coordinates", JsonArray(track.map { point(it.lon, it.lat)["coordinates"]!! }))
                }
                add(feature(line, buildJsonObject { put("name", "Operator path") }))
            }
        }
        return buildJsonObject {
            put("type", "FeatureCollection")
            put("name", name)
            put("generator", "Veltaza $version")
            put("device", generatedBy)
            // A newline is added after the object so the file ends with a line break, like the
            // other formats.
            put("features", features)
        }.toString() + "\n"
    }

    private fun feature(geometry: JsonObject, properties: JsonObject): JsonObject = buildJsonObject {
        put("type", "Feature")
        put("geometry", geometry)
        put("properties", properties)
    }

    private fun point(lon: Double, lat: Double): JsonObject = buildJsonObject {
        put("type", "Point")
        put("coordinates", JsonArray(listOf(JsonPrimitive(round6(lon)), JsonPrimitive(round6(lat)))))
    }

    /**
     * Rounds to six decimals, about 0.1 m of latitude. For example, 12.3456789 becomes 12345678.9,
     * which rounds to 12345679 and gives 12.345679.
     */
    private fun round6(v: Double): Double = Math.round(v * 1e6) / 1e6

    /** Locale.US keeps the decimal point a dot whatever the phone's locale. */
    private fun coord(v: Double): String = "%.6f".format(Locale.US, v)

    /**
     * Instant.toString gives ISO-8601 in UTC with a Z suffix; for example, 0 gives
     * "1970-01-01T00:00:00Z".
     */
    private fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()

    /**
     * Escaping goes one character at a time, so an "&" produced by an escape is never escaped
     * again.
     */
    private fun esc(s: String): String = buildString(s.length) {
        s.forEach { c ->
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&apos;")
                else -> append(c)
            }
        }
    }

    private fun cell(v: Any?): String {
        val s = v?.toString().orEmpty().replace('\n', ' ').replace('\r', ' ')
        // A cell is quoted only if it contains a comma or a double quote, and inner quotes are
        // doubled; for example, a"b,c becomes "a""b,c". Line breaks are turned into spaces first,
        // so no quoting is needed for them.
        return if (s.any { it == ',' || it == '"' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
    }
}
