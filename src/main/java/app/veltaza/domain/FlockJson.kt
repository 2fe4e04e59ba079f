/*
 * Streams a GeoJSON object into camera records: parseFlock walks the top-level keys, readFeatures
 * walks the features array, and readFeature builds each record from readGeometry and
 * readProperties. The raw property strings then go through classifySensor, sensorKey, bearingsFrom
 * and the label helpers, which collapse whitespace and clip by UTF-8 bytes. A feature with no
 * usable point, an unknown kind or a zero key is dropped, and the parse does not fail on it.
 * Duplicate keys keep the last feature read, and the result is sorted by latitude, longitude and
 * key.
 */
package app.veltaza.domain

import java.io.Reader
import java.time.Instant
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/* Streaming reader for camera GeoJSON. */

private const val MAX_KEPT = 400_000

fun parseFlock(reader: Reader): List<FlockCamera> {
    val pull = JsonPull(reader)
    pull.skipBom()
    pull.expect('{')
    // Keyed by sensorKey, so a later feature with the same key replaces the earlier one in place.
    val cams = LinkedHashMap<Long, FlockCamera>()
    var sawFeatures = false

    while (true) {
        val name = pull.nextName() ?: break // closing brace
        when (name) {
            "features" -> {
                sawFeatures = true
                readFeatures(pull, cams)
            }
            else -> pull.skipValue()
        }
    }
    // An object with no features key is rejected, but an empty features array is accepted and
    // gives an empty list.
    if (!sawFeatures) throw FlockParseException("no features")
    // Sorting makes the output order independent of input order, and the key breaks ties between
    // cameras at identical coordinates.
    return cams.values.sortedWith(
        compareBy({ it.lat }, { it.lon }, { it.key })
    )
}

private fun readFeatures(pull: JsonPull, out: MutableMap<Long, FlockCamera>) {
    pull.expect('[')
    while (true) {
        pull.skipWs()
        // A peek of -1 means the input ended before the array closed.
        when (pull.peek()) {
            -1 -> throw FlockParseException("truncated")
            ']'.code -> { pull.bump(); return }
            ','.code -> pull.bump()
            '{'.code -> readFeature(pull)?.let { f ->
                if (out.size >= MAX_KEPT && f.key !in out) {
                    throw FlockParseException("too many cameras")
                }
                out[f.key] = f
            }
            else -> pull.skipValue() // tolerate garbage between elements
        }
    }
}

/** One GeoJSON Feature. Throws only on truly broken JSON, never on odd data. */
private fun readFeature(pull: JsonPull): FlockCamera? {
    pull.expect('{')
    // NaN defaults make a feature without a Point fail the finiteness check below.
    var lat = Double.NaN
    var lon = Double.NaN
    var p = emptyProps()
    var sawPoint = false

    while (true) {
        when (pull.nextName() ?: break) {
            "geometry" -> {
                val ll = readGeometry(pull)
                if (ll != null) {
                    // GeoJSON coordinates are longitude first, so the pair's first value is lon.
                    lon = ll.first
                    lat = ll.second
                    sawPoint = true
                }
            }
            "properties" -> p = readProperties(pull)
            else -> pull.skipValue()
        }
    }

    if (!sawPoint || !lat.isFinite() || !lon.isFinite()) return null
    // Out-of-range coordinates drop the feature without failing the parse.
    if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return null

    // Unknown surveillance is skipped.
    val kind = classifySensor(p.explicitKind, p.highway, p.enforcement, p.surveillance)
        ?: return null
    val key = sensorKey(p.osmId, p.osmType)
    // A zero key means osmId was missing or zero.
    if (key == 0L) return null

    // Heading: combine the node direction and OSM camera direction.
    val sensors = if (p.directions.isNotEmpty()) p.directions else {
        val acc = ArrayList<Int>(4)
        for (bearing in bearingsFrom(p.direction) + bearingsFrom(p.cameraDirection)) {
            if (bearing !in acc) acc.add(bearing)
            if (acc.size == 4) break
        }
        acc
    }

    // Only this label uses the cleaned operator; brand and isFlock read the raw value.
    val operatorName = cameraOperator(p.operatorName)
    return FlockCamera(
        key = key,
        lat = lat,
        lon = lon,
        facings = sensors,
        brand = plateBrand(p.brand, p.operatorName),
        flock = isFlock(p.brand, p.operatorName),
        kind = kind,
        editedSec = parseOsmInstant(p.osmTimestamp),
        checkedDay = parseCheckDay(p.checkDate),
        operatorName = operatorName,
        mount = cameraMount(p.mountType),
        zone = cameraZone(p.surveillanceZone),
    ).forStore()
}

/** Cache identity: way IDs and relation IDs can share the same raw value. */
fun sensorKey(id: Long, osmType: String): Long {
    // Zero is the unknown key that readFeature drops.
    if (id == 0L) return 0L
    // Ways are negated; nodes, other types and already negative IDs pass through unchanged.
    if (id > 0 && osmType.equals("way", ignoreCase = true)) return -id
    if (id > 0 && osmType.equals("relation", ignoreCase = true)) {
        // Relations are pushed further negative by a fixed offset, so a way and a relation with
        // the same raw ID always get different keys.
        return -4_611_686_018_427_387_904L - id
    }
    return id
}

/**
 * Classifies from an explicit camera kind or OSM signals. Unknown surveillance stays excluded.
 */
fun classifySensor(
    explicit: String,
    highway: String,
    enforcement: String,
    surveillance: String,
): SensorKind? {
    // A recognized explicit kind wins over all tags, and an unrecognized non-empty one returns
    // null even if the tags would classify it.
    when (explicit.trim().lowercase(Locale.ROOT)) {
        "speed" -> return SensorKind.SPEED
        "red" -> return SensorKind.RED
        "gunshot" -> return SensorKind.GUNSHOT
        "alpr", "plate" -> return SensorKind.PLATE
        "camera" -> return SensorKind.CAMERA // Known type without a detected capability
        "" -> Unit
        else -> return null
    }
    val surv = surveillance.lowercase(Locale.ROOT)
    val highwayValue = highway.lowercase(Locale.ROOT)
    val enforcementValue = enforcement.lowercase(Locale.ROOT)
    // A feature with none of the three tags counts as a plate reader.
    if (surv.isEmpty() && highwayValue.isEmpty() && enforcementValue.isEmpty()) {
        return SensorKind.PLATE
    }
    // Splits on semicolons or commas, so "ALPR; camera" becomes ["alpr", "camera"].
    val surveillanceTypes = surv.split(';', ',').map { it.trim() }.filter { it.isNotEmpty() }
    // Checks run in a fixed priority: gunshot, red light, speed, plate, camera; "camera;radar"
    // gives SPEED. Gunshot matches as a substring of an item, while radar, alpr and camera need an
    // exact item.
    if (surveillanceTypes.any { "gunshot" in it }) return SensorKind.GUNSHOT
    if (enforcementValue == "red_light_camera" ||
        enforcementValue == "traffic_signals" ||
        "red_light" in enforcementValue) return SensorKind.RED
    if ("radar" in surveillanceTypes ||
        highwayValue == "speed_camera" ||
        enforcementValue == "maxspeed" ||
        enforcementValue == "average_speed") return SensorKind.SPEED
    if ("alpr" in surveillanceTypes) return SensorKind.PLATE
    if ("camera" in surveillanceTypes) return SensorKind.CAMERA
    // Untagged entries count as ALPRs, but unknown CCTV or face
    // surveillance is not guessed into the Flock layer.
    return null
}

/** Up to four distinct headings from an OSM direction list. */
fun bearingsFrom(raw: String): List<Int> {
    // Blank input gives an empty list, so bearingsFrom(direction) + bearingsFrom(cameraDirection)
    // works with one or both tags missing.
    if (raw.isBlank()) return emptyList()
    val out = ArrayList<Int>(4)
    var start = 0
    var i = 0
    while (true) {
        // Reaching the end of the string is treated as a final separator, so the last part is
        // processed before the break below.
        if (i == raw.length || raw[i] == ';' || raw[i] == ',') {
            val part = raw.substring(start, i).trim()
            start = i + 1
            if (part.isNotEmpty()) {
                // Parts that are not numbers, or that norm maps to null, are skipped;
                // "10;x;10,200" yields the normalized 10 and 200 once each.
                part.toDoubleOrNull()?.let { FlockApproach.norm(it) }?.let { b ->
                    if (b !in out) out.add(b)
                    if (out.size == 4) return out
                }
            }
        }
        if (i == raw.length) break
        i++
    }
    return out
}

/** Coordinates of a geometry object, or null if not a Point. */
private fun readGeometry(pull: JsonPull): Pair<Double, Double>? {
    pull.skipWs()
    // A JSON null geometry is consumed and treated as no point.
    if (pull.peek() == 'n'.code) { pull.literal("null"); return null }
    if (pull.peek() != '{'.code) { pull.skipValue(); return null }
    pull.expect('{')
    var point = false
    var ll: Pair<Double, Double>? = null
    while (true) {
        val n = pull.nextName()?: break
        when (n) {
            "type" -> point = pull.optionalString() == "Point"
            "coordinates" -> ll = pull.readLonLat()
            else -> pull.skipValue()
        }
    }
    // Type and coordinates may arrive in either order, and coordinates count only when the type is
    // exactly "Point".
    return if (point) ll else null
}

private fun readProperties(pull: JsonPull): FlockProps {
    pull.skipWs()
    // A null or non-object properties value gives all-empty properties, which classify as PLATE
    // but then fail the zero key check.
    if (pull.peek() == 'n'.code) { pull.literal("null"); return emptyProps() }
    if (pull.peek() != '{'.code) { pull.skipValue(); return emptyProps() }
    pull.expect('{')
    var osmId = 0L
    var osmType = ""
    var brand = ""
    var operator = ""
    var direction = ""
    var cameraDirection = ""
    var directions: List<Int> = emptyList()
    var explicitKind = ""
    var highway = ""
    var enforcement = ""
    var surveillance = ""
    var timestamp = ""
    var checkDate = ""
    var mountType = ""
    var zone = ""

    while (true) {
        when (pull.nextName() ?: break) {
            "osmId" -> osmId = pull.optionalLong()
            "osmType" -> osmType = pull.optionalString()
            "brand" -> brand = pull.optionalString()
            "operator" -> operator = pull.optionalString()
            "direction" -> direction = pull.optionalRaw()
            "camera:direction" -> cameraDirection = pull.optionalRaw()
            "directions" -> directions = pull.readDirections()
            "kind" -> explicitKind = pull.optionalString()
            "highway" -> highway = pull.optionalString()
            "enforcement" -> enforcement = pull.optionalString()
            "surveillance:type", "surveillance_type" ->
                surveillance = pull.optionalString()
            "osmTimestamp" -> timestamp = pull.optionalString()
            "checkDate" -> checkDate = pull.optionalString()
            "check_date" -> {
                val alt = pull.optionalString()
                // checkDate takes priority over check_date whichever comes first: it overwrites
                // the alternate when later and blocks it when earlier.
                if (checkDate.isEmpty()) checkDate = alt
            }
            "mountType" -> mountType = pull.optionalString()
            "surveillanceZone" -> zone = pull.optionalString()
            else -> pull.skipValue()
        }
    }
    return FlockProps(
        osmId, osmType, brand, operator, direction, cameraDirection, directions, explicitKind,
        highway, enforcement, surveillance, timestamp, checkDate, mountType, zone,
    )
}

/**
 * Same empty defaults that readProperties starts from.
 */
private fun emptyProps() = FlockProps(0, "", "", "", "", "", emptyList(), "", "", "", "", "", "", "", "")

/** True when the brand or the operator mentions Flock. */
private fun isFlock(brand: String, operator: String): Boolean =
    brand.contains("flock", ignoreCase = true) || operator.contains("flock", ignoreCase = true)

/** Owner label for the camera sheet. */
fun cameraOperator(raw: String): String = clipFact(raw.collapseFact())

/** Known mount tags stay as they are; anything else is capitalized and clipped. */
fun cameraMount(raw: String): String {
    val value = raw.collapseFact()
    if (value.isEmpty()) return ""
    // Spaces become underscores before matching, so "Street Lamp" maps to "street_lamp".
    val tag = value.lowercase(Locale.US).replace(' ', '_')
    return when (tag) {
        "pole", "wall", "ceiling", "street_lamp" -> tag
        else -> clipFact(value.capitalFirst())
    }
}

/** Known monitored-area tags stay as they are; anything else is capitalized and clipped. */
fun cameraZone(raw: String): String {
    val value = raw.collapseFact()
    if (value.isEmpty()) return ""
    // Matched case-insensitively but without the underscore mapping cameraMount uses.
    val tag = value.lowercase(Locale.US)
    return when (tag) {
        "street", "parking", "entrance", "building", "area", "town", "traffic" -> tag
        else -> clipFact(value.capitalFirst())
    }
}

/** Single line, at most 60 UTF-8 bytes, ending in "..." when shortened. */
fun clipFact(raw: String): String {
    val value = raw.collapseFact()
    if (value.isEmpty()) return ""
    var clipped = false
    var packed = value
    // 57 characters leave room for the three-byte "..." within 60.
    if (packed.length > 57) {
        packed = packed.take(57)
        clipped = true
    }
    // Multibyte text can still be too long, so characters are dropped until the text plus suffix
    // fits; 57 two-byte letters shrink to 28, giving 56 + 3 = 59 bytes.
    while (packed.isNotEmpty() &&
        clipFactPacked(clipped, packed).encodeToByteArray().size > 60) {
        packed = packed.dropLast(1)
        clipped = true
    }
    var result = clipFactPacked(clipped, packed)
    while (result.encodeToByteArray().size > 60 &&
        result.isNotEmpty()) {
        result = result.dropLast(1)
    }
    return result
}

/**
 * Runs of space, newline, CR or tab become one space; leading ones are never written and trailing
 * ones are trimmed.
 */
private fun String.collapseFact(): String {
    val out = StringBuilder(length)
    var previousSpace = false
    for (char in this) {
        when (char) {
            ' ', '\n', '\r', '\t' -> {
                if (out.isNotEmpty() && !previousSpace) out.append(' ')
                previousSpace = true
            }
            else -> {
                out.append(char)
                previousSpace = false
            }
        }
    }
    return out.toString().trim()
}

private fun clipFactPacked(clipped: Boolean, value: String): String =
    if (clipped) "$value..." else value

private fun String.capitalFirst(): String =
    if (isEmpty()) this else substring(0, 1).uppercase(Locale.US) + substring(1)

/** Vendor label: the brand, or the operator when the brand is blank; at most 48 UTF-8 bytes. */
fun plateBrand(
    brand: String,
    operatorName: String,
): String {
    // A blank brand falls back to the operator, so an operator-only camera still gets a vendor
    // label.
    val display = brand.ifBlank { operatorName }
    val out = StringBuilder(display.length)
    var previousSpace = false
    for (char in display) {
        val source = when (char) {
            '\t', '\n', '\r', '{', '}' -> ' '
            else -> char
        }
        if (source == ' ') {
            if (out.isNotEmpty() && !previousSpace) out.append(' ')
            previousSpace = true
        } else {
            out.append(source)
            previousSpace = false
        }
    }
    // take(48) limits characters, and the loop then drops characters until the UTF-8 size is
    // within 48 bytes.
    var value = out.toString().trim().take(48)
    while (value.encodeToByteArray().size > 48) value = value.dropLast(1)
    return value
}

/** OSM timestamp as positive Unix seconds; 0 is unknown. */
fun parseOsmInstant(raw: String): Long {
    val value = raw.trim()
    if (value.isEmpty()) return 0L
    return try {
        // Unparsable text and instants at or before the epoch both give 0.
        Instant.parse(value).epochSecond.takeIf { it > 0L } ?: 0L
    } catch (_: Exception) {
        0L
    }
}

/** Days since the epoch (UTC) for a yyyy-MM-dd date; 0 if invalid. */
fun parseCheckDay(raw: String): Int {
    val value = raw.trim()
    // Only the exact yyyy-MM-dd shape is accepted; padding inside the string or a missing zero
    // fails here.
    if (value.length != 10 || value[4] != '-' || value[7] != '-') return 0
    val year = value.substring(0, 4).toIntOrNull() ?: return 0
    val month = value.substring(5, 7).toIntOrNull() ?: return 0
    val day = value.substring(8, 10).toIntOrNull() ?: return 0
    if (month !in 1..12 || day !in 1..31) return 0
    return try {
        // Compare calendar fields so normalizing impossible dates fails too.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT).apply {
            // Non-lenient mode makes timeInMillis throw on a day such as the 30th of February,
            // which the catch turns into 0.
            isLenient = false
            clear()
            set(year, month - 1, day, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val millis = calendar.timeInMillis
        val exact = calendar.get(Calendar.YEAR) == year &&
            calendar.get(Calendar.MONTH) == month - 1 &&
            calendar.get(Calendar.DATE) == day
        // The epoch day itself and earlier days also give 0, the same as invalid input; the day
        // after the epoch gives 1.
        if (!exact) 0 else Math.floorDiv(millis, 86_400_000L).toInt()
            .takeIf { it > 0 } ?: 0
    } catch (_: Exception) {
        0
    }
}
