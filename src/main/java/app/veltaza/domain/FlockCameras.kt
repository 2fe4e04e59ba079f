/*
 * Turns camera and sensor records into spoken alerts, card text, tap results and ids, and checks
 * which alert families the settings enable. Alert text comes from message keys filled through
 * LanguageText. For several cameras, each one maps to a SpokenKind, and the kinds are counted,
 * ordered, named and joined into one sentence. For cards, a mark leads through cameraOnMark to one
 * FlockCamera, whose edit day, check day, operator, mount and zone become fact lines. Screen
 * helpers take the map's projection as a function, so they hold no state and can be tested.
 */
package app.veltaza.domain

import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

/** Message key and arguments for one sensor hit: "looking" when the camera faces the driver,
 *  "ahead" otherwise; plate cameras name their brand when one is known. Returned unfilled. */
fun sensorNotice(hit: FlockHit): Pair<String, Map<String, String>> = when (hit.kind) {
    SensorKind.SPEED -> (if (hit.looking) "alert.speed.looking" else "alert.speed.ahead") to emptyMap()
    SensorKind.RED -> (if (hit.looking) "alert.red.looking" else "alert.red.ahead") to emptyMap()
    SensorKind.GUNSHOT -> "alert.gun.ahead" to emptyMap()
    SensorKind.CAMERA -> (if (hit.looking) "alert.camera.looking"
        else "alert.camera.ahead") to emptyMap()
    // With the `flock` flag set, the brand is ignored. A brand is used only when it is not blank,
    // and then it goes in as the `brand` argument.
    SensorKind.PLATE -> when {
        hit.flock && hit.looking -> "alert.flock.looking" to emptyMap()
        hit.flock -> "alert.flock.ahead" to emptyMap()
        hit.brand.isNotBlank() && hit.looking -> "alert.plate.looking" to mapOf("brand" to hit.brand)
        hit.brand.isNotBlank() -> "alert.plate.ahead" to mapOf("brand" to hit.brand)
        hit.looking -> "alert.plate.unknown.looking" to emptyMap()
        else -> "alert.plate.unknown.ahead" to emptyMap()
    }
}

/** The spoken alert for the cameras ahead: the hit's own notice for fewer than two cameras, a
 *  plural notice when they all share one spoken kind, otherwise a joined list of the kinds in
 *  fixed order (Flock, plate brands, unknown plates, speed, red, gun, camera). A list that holds
 *  gunshot sensors uses the "ahead" wording instead of "cameras". */
internal fun spokenAlert(hit: FlockHit, cameras: List<FlockCamera>): String {
    // An empty or one-camera list falls back to the hit's own notice, so its "looking"/"ahead"
    // wording is kept.
    if (cameras.size < 2) return sensorNotice(hit).fill()
    // Cameras are counted per SpokenKind and sorted by order, then brand. Each distinct plate
    // brand is its own kind. For example, two speed cameras and one red camera give [(3)=2,
    // (4)=1], which is then joined with the "and" template.
    val kinds = cameras.groupingBy(::spokenKind).eachCount().entries
        .sortedWith(compareBy({ it.key.order }, { it.key.brand }))
    // With only one kind, the first camera of that kind supplies a plural notice, so the count is
    // not spoken.
    if (kinds.size == 1) return cameras.first { spokenKind(it) == kinds[0].key }.pluralNotice().fill()
    val names = joinSpoken(kinds.map { (kind, n) -> spokenName(kind, n) })
    // Order 5 is the gunshot kind, so any gunshot entry switches to the "ahead" template.
    return if (kinds.any { it.key.order == 5 }) {
        LanguageText.text("alert.group.ahead", mapOf("list" to names))
    } else {
        LanguageText.text("alert.group.cameras", mapOf("list" to names))
    }
}

/**
 * The key is passed alone when there are no arguments.
 */
private fun Pair<String, Map<String, String>>.fill(): String =
    if (second.isEmpty()) LanguageText.text(first) else LanguageText.text(first, second)

/** One camera's place in the spoken list: order number plus, for branded plate cameras, the
 *  brand with braces stripped. */
private fun spokenKind(camera: FlockCamera): SpokenKind = when (camera.kind) {
    SensorKind.PLATE -> when {
        camera.flock -> SpokenKind(0, "")
        // The brand is trimmed before the braces are removed. A brand that becomes empty is an
        // unknown plate (order 2) and is not listed by name.
        camera.brand.trim().replace("{", "").replace("}", "").isEmpty() -> SpokenKind(2, "")
        else -> SpokenKind(1, camera.brand.trim().replace("{", "").replace("}", ""))
    }
    SensorKind.SPEED -> SpokenKind(3, "")
    SensorKind.RED -> SpokenKind(4, "")
    SensorKind.GUNSHOT -> SpokenKind(5, "")
    SensorKind.CAMERA -> SpokenKind(6, "")
}

/** Notice for several cameras of one kind ahead, naming the brand of branded plate cameras. */
private fun FlockCamera.pluralNotice(): Pair<String, Map<String, String>> = when (kind) {
    SensorKind.PLATE -> when {
        flock -> "alert.flock.ahead.many" to emptyMap()
        // This uses the same brace-stripped brand as spokenKind, so a brand that holds only braces
        // reads as unknown here too.
        spokenKind(this).brand.isEmpty() -> "alert.plate.unknown.ahead.many" to emptyMap()
        else -> "alert.plate.ahead.many" to mapOf("brand" to spokenKind(this).brand)
    }
    SensorKind.SPEED -> "alert.speed.ahead.many" to emptyMap()
    SensorKind.RED -> "alert.red.ahead.many" to emptyMap()
    SensorKind.GUNSHOT -> "alert.gun.ahead.many" to emptyMap()
    SensorKind.CAMERA -> "alert.camera.ahead.many" to emptyMap()
}

/** How one list entry sounds. `n` picks the plural word for gunshot sensors. */
private fun spokenName(kind: SpokenKind, n: Int): String = when (kind.order) {
    0 -> LanguageText.text("alert.group.flock")
    // Branded plate entries speak the stripped brand text itself, with no message key.
    1 -> kind.brand
    2 -> LanguageText.text("alert.group.plate")
    3 -> LanguageText.text("alert.group.speed")
    4 -> LanguageText.text("alert.group.red")
    // n is the count for this kind, so only two or more gunshot sensors take the plural word.
    5 -> LanguageText.text(if (n > 1) "alert.group.gun.many" else "alert.group.gun")
    else -> LanguageText.text("alert.group.camera")
}

/** Joins list entries: two with the "and" template, three and up with the comma template between
 *  the leading entries and the "last" template before the final one. */
private fun joinSpoken(names: List<String>): String = when (names.size) {
    0 -> ""
    1 -> names[0]
    // For three or more names, e.g. [A, B, C, D], the comma template nests left to right as
    // comma(comma(A, B), C), and "last" then joins that with D.
    2 -> LanguageText.text("alert.group.and", mapOf("a" to names[0], "b" to names[1]))
    else -> LanguageText.text("alert.group.last", mapOf(
        "a" to names.subList(1, names.size - 1).fold(names[0]) { acc, name ->
            LanguageText.text("alert.group.comma", mapOf("a" to acc, "b" to name))
        },
        "b" to names.last(),
    ))
}

/** One family's alert toggle, gated by its map layer (vendor Flock included). */
fun AppSettings.alertsFor(kind: SensorKind): Boolean = when (kind) {
    // Plate alerts depend on flockLayer, and every other family depends on sensorLayer.
    SensorKind.SPEED -> sensorLayer && speedAlert
    SensorKind.RED -> sensorLayer && redAlert
    SensorKind.GUNSHOT -> sensorLayer && gunshotAlert
    SensorKind.CAMERA -> sensorLayer && cameraAlert
    // Plate cameras without the `flock` flag are gated by the same flockLayer and flockAlert pair.
    SensorKind.PLATE -> flockLayer && flockAlert
}

/** Whether any family would alert, counting each family only while its map layer is on. */
fun AppSettings.anySensorAlert(): Boolean = (flockLayer && flockAlert) ||
        (sensorLayer && (speedAlert || redAlert || gunshotAlert || cameraAlert))

/** Whether any family's alert toggle is on, regardless of the map layers. */
fun AppSettings.knownCameraAlertsOn(): Boolean =
    flockAlert || speedAlert || redAlert || gunshotAlert || cameraAlert

/** Turn every family (and vendor Flock plate cameras) alerts on/off. */
fun AppSettings.knownCameraAlertsSet(on: Boolean): AppSettings =
    copy(
        flockAlert = on,
        speedAlert = on,
        redAlert = on,
        gunshotAlert = on,
        cameraAlert = on,
    )

/** The value shown for the known-camera alerts switch: the stored value when set, else `default`. */
internal fun knownCameraAlertsOnScreen(stored: Boolean?, default: Boolean): Boolean =
    if (stored == null) default else stored

/** The value shown for the alert sound mute switch: the stored value when set, else `default`. */
internal fun alertSoundMutedOnScreen(stored: Boolean?, default: Boolean): Boolean =
    if (stored == null) default else stored

/** The single camera behind a count-1 mark: among index cameras within 15 m of the same kind and
 *  vendor, those with the mark's facings are preferred, and the nearest one wins. Null for a
 *  cluster or when none is found. */
fun cameraOnMark(index: FlockIndex, mark: FlockMark): FlockCamera? {
    // A cluster mark stands for several cameras, so no single camera is returned.
    if (mark.count != 1) return null
    // The search keeps only cameras within 15 m whose kind and `flock` flag match the mark.
    val sameKind = index.near(mark.lat, mark.lon, meters = 15.0)
        .filter { it.kind == mark.kind && it.flock == mark.flock }
    // If no nearby camera has exactly the mark's facings, all same-kind cameras are used instead.
    // The nearest by Geo.meters wins, and an empty candidate list gives null.
    return sameKind
        .filter { it.facings == mark.facings }
        .ifEmpty { sameKind }
        .minByOrNull { Geo.meters(mark.lat, mark.lon, it.lat, it.lon) }
}

/**
 * Every mark within `radiusPx` screen pixels of the tapped anchor, using the same projection the
 * map draws with. Marks that project off-screen (infinite or NaN) are skipped. Sorted by kind,
 * latitude, longitude and vendor so the list reads the same way each time; just the anchor when
 * it cannot be projected or nothing is in range.
 */
fun camerasOnSpot(
    marks: List<FlockMark>,
    anchor: FlockMark,
    radiusPx: Float = 28f,
    project: (Double, Double) -> Pair<Float, Float>,
): List<FlockMark> {
    // If the anchor cannot be projected, the result is just the anchor, so the caller always gets
    // a non-empty list.
    val (ax, ay) = project(anchor.lat, anchor.lon)
    if (!ax.isFinite() || !ay.isFinite()) return listOf(anchor)
    // Squared distances are compared, so no square root is taken. The default 28 px gives r2 =
    // 784.
    val r2 = radiusPx * radiusPx
    return marks.filter { mark ->
        val (x, y) = project(mark.lat, mark.lon)
        // The anchor has no special case. It appears in the result only if it is among `marks` and
        // in range.
        x.isFinite() && y.isFinite() && (x - ax) * (x - ax) + (y - ay) * (y - ay) <= r2
    }.ifEmpty { listOf(anchor) }
        .sortedWith(compareBy({ it.kind.ordinal }, { it.lat }, { it.lon }, { it.flock }))
}

/** Family word a card or list row is headed with. A single vendor Flock plate camera reads as
 *  "Flock", a single other plate camera as "Plate camera", and a plate mark of any other count
 *  uses the Flock layer's name. */
fun cameraKindKey(mark: FlockMark): String = when (mark.kind) {
    // Any plate count other than 1 uses the layer's name instead of a camera word.
    SensorKind.PLATE -> if (mark.count != 1) "settings.layer.flock"
        else if (mark.flock) "ui.cameras.kind.flock" else "ui.cameras.kind.plate"
    SensorKind.SPEED -> "ui.cameras.kind.speed"
    SensorKind.RED -> "ui.cameras.kind.red"
    SensorKind.GUNSHOT -> "ui.cameras.kind.gun"
    SensorKind.CAMERA -> "ui.cameras.kind.other"
}

// ── Cards ─────────────────────────────────────────────────────────────
// Pure helpers that decide what a camera card shows, so the decisions can be tested.

/** A compass word for one bearing in degrees, rounded to the nearest of eight points. */
internal fun compassPoint(degrees: Int): String {
    val points = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
    // Negative bearings are folded into 0..359. For example, -90 gives (-90 + 360) % 360 = 270.
    val norm = ((degrees % 360) + 360) % 360
    // Adding 22 and dividing by 45 rounds to the nearest point. 22° gives 44 / 45 = 0 (N), 23°
    // gives 1 (NE), and 338° gives 360 / 45 = 8, which % 8 turns back to N.
    return points[((norm + 22) / 45) % 8]
}

/** Which way a single camera faces, as distinct compass words joined with commas: "N, W".
 *  "" for clusters or unknown facings. */
internal fun cameraFacing(mark: FlockMark): String =
    if (mark.count != 1 || mark.facings.isEmpty()) ""
    else mark.facings.map { compassPoint(it) }.distinct().joinToString(", ")

/**
 * The brand reading is dropped for clusters, while the count and kind are always filled in.
 */
internal fun cameraCard(
    mark: FlockMark,
    /** The camera's own reading; only shown when the mark holds exactly one camera. */
    brand: String,
): CameraCard = CameraCard(
    kindKey = cameraKindKey(mark),
    count = mark.count,
    brand = if (mark.count == 1) brand.trim() else "",
    facing = cameraFacing(mark),
)

/** The trimmed brand of the camera behind a mark, or "" when there is none. */
fun cameraBrand(index: FlockIndex, mark: FlockMark): String =
    cameraOnMark(index, mark)?.brand?.trim().orEmpty()

/** The card's fact lines: the full set for a single known camera, none otherwise. The clock,
 *  the year and the date formatter come from the caller. */
internal fun cameraCardFacts(
    count: Int,
    /** The one camera behind the mark, or null. */
    cam: FlockCamera?,
    /** The mark's own reading — "" for an unread camera. */
    brand: String,
    nowMillis: Long,
    year: Int,
    date: (Long) -> String,
): List<String> =
    if (count != 1 || cam == null) emptyList() else cameraFactLines(cam, brand, nowMillis, year, date)

/** Whole days since a mark was seen, or null when the time is unknown, in the future, the year
 *  is before 2024, or the age is 30 days or less. */
fun cameraListAgeDays(seenMillis: Long, nowMillis: Long, year: Int): Int? {
    // Ages are null when the seen time is unset (0 or less), later than now, or the year is before
    // 2024.
    if (seenMillis <= 0L || year < 2024 || seenMillis > nowMillis) return null
    // The count is of UTC calendar days, not 24-hour spans. A camera seen at 23:59 and checked at
    // 00:01 the next day is one day old, and 45 days gives 45 while 30 gives null.
    val days = utcDay(nowMillis) - utcDay(seenMillis)
    return days.takeIf { it > 30L }?.toInt()
}

/** Fact lines for one camera: when it was edited, when it was last checked, who runs it, how it
 *  is mounted, what it watches, and whether its details are stale. */
fun cameraFactLines(
    cam: FlockCamera,
    /** The mark's own reading — "" for an unread camera. */
    brand: String,
    nowMillis: Long,
    year: Int,
    date: (Long) -> String,
): List<String> = buildList {
    val create = cam.operatorName.trim()
    // editedSec is in seconds and is multiplied by 1000 for the formatter, which takes
    // milliseconds.
    if (cam.editedSec > 0)
        add(LanguageText.text("ui.cameras.edited", mapOf("date" to date(cam.editedSec * 1000L))))
    // A check on or before the edit day is not listed separately.
    val editDay = if (cam.editedSec > 0) cam.editedSec / 86400 else 0L
    if (cam.checkedDay > 0 && (editDay == 0L || cam.checkedDay > editDay))
        // The check day is passed as noon UTC of that day, so a formatter less than 12 hours from
        // UTC shows the same date.
        add(LanguageText.text("ui.cameras.checked", mapOf("date" to date(cam.checkedDay * 86400000L + 43200000L))))
    // The operator is only named when it differs from the brand already on the card.
    if (create.isNotEmpty() && !create.equals(brand.trim(), ignoreCase = true))
        add(LanguageText.text("ui.cameras.run.by", mapOf("operator" to create)))
    // Mount and zone values without a message key are shown as stored.
    if (cam.mount.isNotEmpty()) add(LanguageText.text("ui.cameras.mount", mapOf("mount" to cameraMountWord(cam.mount))))
    if (cam.zone.isNotEmpty()) add(LanguageText.text("ui.cameras.watches", mapOf("zone" to cameraZoneWord(cam.zone))))
    // Staleness uses the same year rule as the list age.
    if (cameraDetailsStale(cam, nowMillis, year)) add(LanguageText.text("ui.cameras.stale"))
}

private fun cameraMountWord(mount: String): String = when (mount) {
    "pole" -> LanguageText.text("ui.cameras.mount.pole")
    "wall" -> LanguageText.text("ui.cameras.mount.wall")
    "ceiling" -> LanguageText.text("ui.cameras.mount.ceiling")
    "street_lamp" -> LanguageText.text("ui.cameras.mount.street.lamp")
    else -> mount
}

private fun cameraZoneWord(zone: String): String = when (zone) {
    "entrance" -> LanguageText.text("ui.cameras.zone.entrance")
    "building" -> LanguageText.text("ui.cameras.zone.building")
    "traffic" -> LanguageText.text("ui.cameras.zone.traffic")
    "street" -> LanguageText.text("ui.cameras.zone.street")
    "parking" -> LanguageText.text("ui.cameras.zone.parking")
    "area" -> LanguageText.text("ui.cameras.zone.area")
    "town" -> LanguageText.text("ui.cameras.zone.town")
    else -> zone
}

/** True when the camera's latest edit or check day is known, not in the future, and more than
 *  24 months before now (UTC). */
private fun cameraDetailsStale(cam: FlockCamera, nowMillis: Long, year: Int): Boolean {
    if (year < 2024) return false
    // The freshest known day is the later of the edit day and the check day. If both are unset it
    // stays 0, and the check below returns false.
    val freshest = maxOf(if (cam.editedSec > 0) cam.editedSec / 86400 else 0L, cam.checkedDay.toLong())
    if (freshest <= 0L) return false
    val nowDay = utcDay(nowMillis)
    // A day after today is treated as unknown, so it is never stale.
    if (freshest > nowDay) return false
    // The camera is stale only if that day falls strictly before the UTC day exactly 24 calendar
    // months earlier.
    return freshest < utcDayMonthsBefore(nowMillis, 24)
}

/**
 * floorDiv rounds toward negative infinity, so times before the epoch fall into the earlier day
 * instead of day 0.
 */
private fun utcDay(millis: Long): Long = Math.floorDiv(millis, 86_400_000L)

private fun utcDayMonthsBefore(millis: Long, months: Int): Long {
    val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    cal.timeInMillis = millis
    // Calendar clamps the day of month, so from 29 Feb 2024 a 24-month step lands on 28 Feb 2022.
    cal.add(Calendar.MONTH, -months)
    return utcDay(cal.timeInMillis)
}

/** A card's anchor clamped into the given bounds; left as is when the bounds are empty. */
internal fun cardAnchor(x: Float, y: Float, minX: Float, minY: Float, maxX: Float, maxY: Float): Pair<Float, Float> =
    if (maxX < minX || maxY < minY) x to y
    else x.coerceIn(minX, maxX) to y.coerceIn(minY, maxY)

/** The mark nearest to a screen position within the hit radius. Marks that project off-screen
 *  (infinite or NaN) are skipped. */
fun cameraAt(
    marks: List<FlockMark>,
    x: Float,
    y: Float,
    radius: Float = 40f,
    project: (Double, Double) -> Pair<Float, Float>,
): FlockMark? = marks.mapNotNull { mark ->
    val (mx, my) = project(mark.lat, mark.lon)
    // Off-screen marks are dropped. Of the rest, only those within `radius` keep their distance,
    // and on a tie minByOrNull picks the first in list order.
    if (!mx.isFinite() || !my.isFinite()) null
    else Math.hypot((mx - x).toDouble(), (my - y).toDouble())
        .takeIf { it <= radius }?.let { mark to it }
}.minByOrNull { it.second }?.first

/** A camera tap wins only when it is more than 8 px closer than each other hit that was found. */
fun cameraWinsTap(cameraDistance: Float, firstOther: Float?, secondOther: Float?): Boolean {
    // The margin is strict. With a camera at 10 px, another hit at 18 px makes 18 >= 18, so the
    // camera loses, while an other hit at 19 px lets it win.
    if (firstOther != null && cameraDistance + 8f >= firstOther) return false
    // A missing second hit does not block the camera.
    return secondOther == null || !(cameraDistance + 8f >= secondOther)
}

/** A stable id for a mark: kind, vendor flag, count and position rounded to six decimals. */
fun cameraId(mark: FlockMark): String {
    // The value is rounded to a millionth of a degree, so marks that differ below that share an
    // id. The scaled value stays within Int range for any valid latitude or longitude.
    val lat = (mark.lat * 1e6).roundToInt() / 1e6
    val lon = (mark.lon * 1e6).roundToInt() / 1e6
    // For example, a plate mark with the `flock` flag and count 1 at 52.5200004, 13.405 gives
    // "PLATE:1:1:52.52:13.405".
    return "${mark.kind.name}:${if (mark.flock) 1 else 0}:${mark.count}:$lat:$lon"
}
