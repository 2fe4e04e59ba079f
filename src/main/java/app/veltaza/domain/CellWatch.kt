/*
 * Keeps a book of places where the phone stood still and the cells heard at each, and opens
 * episodes when an unknown cell appears there or the network falls to a low generation at a place
 * that only knew high ones. tick is the core step: it takes the current CellBook, reading, fix and
 * switches and returns a CellStep with a rebuilt book and the episodes fired on that tick, so the
 * caller must feed each result back in. learn, dismiss, removeCell and forget apply user actions
 * to the same book. arrange, mapPlaces, placeTitle, diagRows and block only build views. The
 * shared state is all in CellBook: places, episodes, holds, the still anchor, dropHeld,
 * dropClearSince and the nextPlace and nextEpisode counters.
 */
package app.veltaza.domain

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

// Cell watch: a place is a spot within NEAR_M where the phone stood still.
// Its first stay records the cells heard there quietly; after that an
// unknown cell opens a NEW episode, and a drop to a lower generation at a
// place that only knew higher ones opens a drop episode.

object CellWatch {

  /** Cells a place keeps; the one heard longest ago goes first. */
  internal const val CAP = 32

  /** Places the preview lists before counting the rest. */
  internal const val PREVIEW = 10

  /** Radius of a place, in metres. */
  internal const val NEAR_M = 300.0

  /** Fixes at or above this accuracy, in metres, are not used. */
  internal const val ACC_M = 100f

  /**
   * Names copied in by applyNames are cut to this many characters.
   */
  private const val NAME_CAP = 160

  /** How long holds and NEW episodes last unseen, how long a higher
   *  generation must hold before a drop ends, and the gap that starts a
   *  new visit. */
  internal const val GONE_MS = 10 * 60L * 1000L

  /** Places farther than this from the map centre are not drawn. */
  internal const val MAP_SPAN_M = 40_000.0

  /** Closed episodes the book keeps; open ones are never trimmed. */
  private const val CLOSED_CAP = 40

  /** Orders places for the list: those near the phone first, and all of
   *  them grouped into bands. Pure. */
  fun arrange(
    places: List<CellPlace>,
    phoneLat: Double?,
    phoneLon: Double?,
    nowMs: Long,
    zone: TimeZone = TimeZone.getDefault(),
    locale: Locale = Locale.getDefault(),
  ): CellPlaceRoll {
    // Newest visit first; the id tie-break keeps places with equal visit times in a fixed order.
    val ordered = places.sortedWith(
      compareByDescending<CellPlace> { it.lastVisitAt }.thenBy { it.id },
    )
    // Places within NEAR_M of the phone; this is empty when the phone position is missing or not
    // finite.
    val here = ordered.filter { inside(it, phoneLat, phoneLon) }
    // Keeps the newest-first order of the remaining places, matching them by id.
    val rest = ordered.filterNot { here.any { p -> p.id == it.id } }
    // Nearby places lead, then the rest, each part still newest first. With 14 places the preview
    // holds 10 and the roll reports 4 more.
    val spoken = here + rest
    val preview = spoken.take(PREVIEW)
    val today = CellPlaceBand.TODAY
    val thisWeek = CellPlaceBand.WEEK
    val earlier = CellPlaceBand.OLDER
    // Local midnight today in the given zone; weeks is the start of the locale's week, which is
    // never later than today's midnight.
    val days = dayStartMillis(nowMs, zone, locale)
    val weeks = weekStartMillis(nowMs, zone, locale)
    // An insertion-ordered map, so sections come out HERE, TODAY, WEEK, OLDER.
    val groups = linkedMapOf<CellPlaceBand, MutableList<CellPlace>>(
      CellPlaceBand.HERE to mutableListOf(),
      today to mutableListOf(),
      thisWeek to mutableListOf(),
      earlier to mutableListOf(),
    )
    // Each place lands in exactly one band. HERE wins over the time bands, and TODAY is tested
    // before WEEK because today's midnight is never earlier than the week start.
    ordered.forEach { p ->
      val band = when {
        here.any { it.id == p.id } -> CellPlaceBand.HERE
        p.lastVisitAt >= days -> today
        p.lastVisitAt >= weeks -> thisWeek
        else -> earlier
      }
      groups.getValue(band) += p
    }
    // Bands with no places are left out of the sections.
    val bands = groups.mapNotNull { (band, list) ->
      list.takeIf { it.isNotEmpty() }?.let { CellPlaceSection(band, it) }
    }
    // The second value counts the places beyond the preview; it is zero when there are PREVIEW or
    // fewer.
    return CellPlaceRoll(preview, spoken.size - preview.size, bands)
  }

  /** Metres from the phone; null when the phone position or the distance
   *  is not finite. */
  fun metersFromPhone(
    place: CellPlace,
    phoneLat: Double?,
    phoneLon: Double?,
  ): Double? {
    if (phoneLat == null || phoneLon == null) return null
    if (!phoneLat.isFinite() || !phoneLon.isFinite()) return null
    // A non-finite distance, for example from a place with bad coordinates, yields null, and
    // inside treats null as not near.
    return Geo.meters(place.lat, place.lon, phoneLat, phoneLon)
      .takeIf { it.isFinite() }
  }

  /** Places the map draws: those within MAP_SPAN_M of the focus, or of the
   *  latest visited place when there is no usable focus. Pure. */
  fun mapPlaces(
    places: List<CellPlace>,
    focusLat: Double?,
    focusLon: Double?,
  ): List<CellPlace> {
    // Places off the globe are skipped both when choosing the centre and in the result.
    val usable = places.filter { onEarth(it.lat, it.lon) }
    if (usable.isEmpty()) return emptyList()
    // The place with the latest visit; on a tie the accumulator is kept, so the earlier place in
    // the list wins.
    val last = usable.reduce { acc, p ->
      if (acc.lastVisitAt >= p.lastVisitAt) acc else p
    }
    // The focus is used only when both of its coordinates are present and on the globe; otherwise
    // each coordinate falls back to the latest place.
    val cLat = focusLat?.takeIf { focusLon != null && onEarth(it, focusLon) }
      ?: last.lat
    val cLon = focusLon?.takeIf { focusLat != null && onEarth(focusLat, it) }
      ?: last.lon
    val near = usable.filter { Geo.meters(cLat, cLon, it.lat, it.lon) <= MAP_SPAN_M }
    // When no place lies within the span of a valid focus, the latest place is drawn alone, so the
    // result is empty only when no place is usable.
    return near.ifEmpty { listOf(last) }
  }

  /**
   * Bounds are inclusive, so lat 90 and lon -180 count as usable.
   */
  private fun onEarth(lat: Double, lon: Double) = lat.isFinite() && lon.isFinite() &&
    lat in -90.0..90.0 && lon in -180.0..180.0

  /** A saved name, else a screen-safe coordinate; masked shows only the
   *  masked coordinate. */
  fun placeTitle(
    place: CellPlace,
    preferName: Boolean,
    masked: Boolean,
  ): String {
    // Masked mode never shows the name; "masked" appears only when Geo.screenCoord gives null.
    if (masked) return Geo.screenCoord(place.lat, place.lon, true) ?: "masked"
    // The name is trimmed, so a whitespace-only name falls through to the coordinate.
    if (preferName && place.name.trim().isNotEmpty()) return place.name.trim()
    // An empty title results when Geo.screenCoord returns null.
    return Geo.screenCoord(place.lat, place.lon, false).orEmpty()
  }

  /** Fills blank place names from names keyed by cell. */
  fun applyNames(book: CellBook, namesByCell: Map<String, String>): CellBook {
    // With no names to apply, the same book object is returned.
    if (namesByCell.isEmpty()) return book
    var changed = false
    val places = book.places.map { p ->
      if (p.name.isNotBlank()) return@map p
      // The lookup key comes from the place's coordinates, so places that share a Geo.cellKey
      // receive the same name.
      val name = namesByCell[Geo.cellKey(p.lat, p.lon)]?.trim().orEmpty()
      if (name.isEmpty()) return@map p
      // The flag lets an unchanged book come back as the same object instead of a copy.
      changed = true
      p.copy(name = name.take(NAME_CAP))
    }
    return if (changed) book.copy(places = places) else book
  }

  private fun inside(p: CellPlace, lat: Double?, lon: Double?): Boolean {
    val d = metersFromPhone(p, lat, lon)
    // The bound is inclusive: a place exactly NEAR_M away counts as near.
    return d != null && d <= NEAR_M
  }

  private fun dayStartMillis(
    nowMs: Long,
    zone: TimeZone,
    locale: Locale,
  ): Long = dayStart(nowMs, zone, locale).timeInMillis

  private fun weekStartMillis(
    nowMs: Long,
    zone: TimeZone,
    locale: Locale,
  ): Long {
    val cal = dayStart(nowMs, zone, locale)
    // Days since the week started. On a Wednesday (4) with Monday (2) first: (4 - 2 + 7) % 7 = 2.
    // On a Sunday (1): (1 - 2 + 7) % 7 = 6.
    val back = (cal.get(Calendar.DAY_OF_WEEK) - cal.firstDayOfWeek + 7) % 7
    cal.add(Calendar.DATE, -back)
    return cal.timeInMillis
  }

  /**
   * The locale sets the Calendar's first day of the week; clearing the time fields gives local
   * midnight in the zone.
   */
  private fun dayStart(nowMs: Long, zone: TimeZone, locale: Locale): Calendar {
    val cal = Calendar.getInstance(zone, locale)
    cal.timeInMillis = nowMs
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal
  }

  /** One tick. Pure: the caller owns state and persistence. */
  fun tick(
    book: CellBook,
    reading: CellReading,
    fix: CellFix,
    switches: CellSwitches,
    nowMs: Long,
  ): CellStep {
    // These four steps run on every tick, even with watching off or no fix. Holds are refreshed
    // before expiry, so a hold whose cell is heard now survives.
    var b = book
    b = touchHolds(b, reading, nowMs)
    b = expireHolds(b, nowMs)
    b = ageNew(b, reading, nowMs)
    b = recover(b, reading, nowMs)
    // With watching off, visits end and nothing else is recorded, not
    // even the anchor.
    if (!switches.watch) return CellStep(trim(endVisits(b, nowMs)), emptyList(), reading)
    // Stillness is judged against the anchor before moveAnchor can move it.
    val usable = usable(fix)
    val still = usable && still(b, fix)
    // While still, an existing anchor stays put; otherwise it jumps to this fix, so the anchor
    // follows a moving phone.
    if (usable) b = moveAnchor(b, fix, still)
    // Without a usable fix there is no place to record at.
    if (!usable) return CellStep(trim(b), emptyList(), reading)
    val fired = mutableListOf<CellEpisode>()
    // No place within NEAR_M: every visit ends, and a new place opens only when the phone is still
    // and the reading has a cell identity. No episode fires on this path.
    if (nearest(b, fix) < 0) {
      b = endVisits(b, nowMs)
      if (still && reading.identity != null) b = openPlace(b, fix, reading, nowMs)
      return CellStep(trim(b), fired, reading)
    }
    // finishVisit can delete cell-less places, which shifts indices, so the nearest place is
    // looked up again afterwards.
    b = endOtherVisits(b, nearest(b, fix), nowMs)
    val at = nearest(b, fix)
    if (at < 0) return CellStep(trim(b), fired, reading)
    b = markInside(b, at, nowMs)
    // Drop checks run whether or not the phone is still; the steps that store cells or warn of new
    // ones need stillness.
    b = considerDrop(b, at, reading, switches, nowMs, fired)
    if (still && reading.identity != null) {
      val place = b.places[at]
      // A place becomes baselined only when a visit ends with cells stored, so its whole first
      // visit is recorded quietly.
      if (!place.baselined) {
        b = replace(b, at, store(place, reading, nowMs))
        return CellStep(trim(b), fired, reading)
      }
      // Inside the learning window, unknown cells are stored without warnings.
      if (learning(place, switches.learnDays, nowMs)) {
        b = learnQuiet(b, at, reading, switches, nowMs)
        return CellStep(trim(b), fired, reading)
      }
      b = considerNew(b, at, reading, switches, nowMs, fired)
      return CellStep(trim(b), fired, reading)
    }
    return CellStep(trim(b), fired, reading)
  }

  /** The open episode to show: the earliest started, a drop before a NEW
   *  on a tie. */
  fun showing(book: CellBook): CellEpisode? = book.episodes
    .filter { it.open }
    .sortedWith(
      compareBy<CellEpisode> { it.startedAt }
        .thenBy { if (it.kind == CellKind.NEW) 1 else 0 },
    )
    .firstOrNull()

  /**
   * Only an open episode with this id is acted on; any other id returns the book unchanged.
   */
  fun learn(book: CellBook, episodeId: Long, nowMs: Long): CellBook {
    val ep = book.episodes.firstOrNull { it.open && it.id == episodeId } ?: return book
    // Store the episode's cell at its place before closing the episode.
    val i = book.places.indexOfFirst { it.id == ep.placeId }
    // When the place has been forgotten, the episode is still closed but nothing is stored.
    val stored = if (i >= 0) {
      replace(book, i, store(book.places[i], reading(ep), nowMs))
    } else {
      book
    }
    var b = endEpisode(stored, episodeId, nowMs)
    // Drop any hold on the learned cell, then close NEW episodes for cells
    // the place now knows.
    b = b.copy(holds = b.holds.filterNot { it.key == ep.identity.key() })
    // The place is read again from b because store replaced it; closing NEW episodes for its cells
    // also ends others that share a now-known tower.
    b.places.firstOrNull { it.id == ep.placeId }
      ?.let { b = endNewForStored(b, it, nowMs) }
    return trim(b)
  }

  /**
   * Drops only the record with this exact key; camped towers, episodes and the place itself stay,
   * even when no cells remain.
   */
  fun removeCell(book: CellBook, placeId: String, key: String): CellBook {
    val i = book.places.indexOfFirst { it.id == placeId }
    if (i < 0) return book
    val place = book.places[i]
    val cells = place.cells.filterNot { it.identity.key() == key }
    return replace(book, i, place.copy(cells = cells))
  }

  /**
   * Unknown ids and closed episodes leave the book unchanged.
   */
  fun dismiss(book: CellBook, episodeId: Long, nowMs: Long): CellBook {
    val ep = book.episodes.firstOrNull { it.open && it.id == episodeId } ?: return book
    if (ep.kind != CellKind.NEW) {
      // Dismissing a drop sets dropHeld, so no further drop episode opens until recover releases
      // the hold, and the recovery wait restarts.
      val b = endEpisode(book, episodeId, nowMs).copy(dropHeld = true, dropClearSince = 0L)
      return trim(b)
    }
    val b = endEpisode(book, episodeId, nowMs)
    // Dismissing a NEW episode holds its cell: any earlier hold for the key is replaced. The hold
    // lasts while the cell is heard again within GONE_MS.
    val held = b.holds.filterNot { it.key == ep.identity.key() } +
      CellHold(ep.identity.key(), nowMs)
    return trim(b.copy(holds = held))
  }

  fun forget(book: CellBook, placeId: String, nowMs: Long): CellBook {
    // Open episodes at the place close but stay in the book for reports; the place itself is
    // removed.
    val episodes = book.episodes.map { ep ->
      if (ep.open && ep.placeId == placeId) ep.copy(endedAt = nowMs) else ep
    }
    val places = book.places.filterNot { it.id == placeId }
    return trim(book.copy(places = places, episodes = episodes))
  }

  /** Every episode as a mark for reports. */
  fun marks(book: CellBook): List<CellMark> = book.episodes.map { it.toMark() }

  // ── pure builders and formatters ────────────────────────────────────

  /** Label and value rows describing a reading. */
  fun diagRows(reading: CellReading): List<Pair<String, String>> {
    // Fields the reading lacked, listed by their shown labels and comma-separated.
    val gaps = reading.emptyFields.joinToString(", ") {
      when (it) {
        CellField.NETWORK -> LanguageText.text("cell.network")
        CellField.AREA -> LanguageText.text("cell.area")
        CellField.CELL -> LanguageText.text("cell.cell")
      }
    }
    // A null registration state shows the missing text rather than on or off.
    val second = when (reading.secondSimRegistered) {
      true -> LanguageText.text("diag.on")
      false -> LanguageText.text("diag.off")
      null -> LanguageText.text("diag.cell.missing")
    }
    // A negative neighbour count shows as 0.
    return listOf(
      LanguageText.text("diag.cell.registered") to
        if (reading.registered) LanguageText.text("diag.on") else LanguageText.text("diag.off"),
      LanguageText.text("cell.gen") to reading.generation?.band().orEmpty(),
      LanguageText.text("diag.cell.empty") to gaps,
      LanguageText.text("diag.cell.neighbors") to reading.neighborCount.coerceAtLeast(0).toString(),
      LanguageText.text("diag.cell.second") to second,
    )
  }

  /** Text for the marks overlapping the given span, oldest first; hide
   *  replaces area and cell with "masked". Null when none overlap. */
  fun block(
    marks: List<CellMark>,
    fromMs: Long,
    toMs: Long,
    hide: Boolean,
  ): String? {
    // Oldest first by start time; null rather than an empty string when nothing overlaps.
    val picked = marks.filter { it.overlaps(fromMs, toMs) }.sortedBy { it.at }
    if (picked.isEmpty()) return null
    return picked.joinToString("\n\n") { it.render(hide) }
  }

  private fun CellMark.overlaps(fromMs: Long, toMs: Long): Boolean {
    // An endedAt of zero or less means the mark is still open, so it runs to toMs. Both bounds are
    // inclusive: a mark from 100 to 200 overlaps the span 200..300.
    val end = endedAt.takeIf { it > 0 } ?: toMs
    return at <= toMs && end >= fromMs
  }

  /**
   * Blank fields get no line; country and operator lines appear only when CellPlmn recognises the
   * network code. trimEnd strips the last newline.
   */
  private fun CellMark.render(hide: Boolean): String = buildString {
    appendLine(sentenceForKind(kind))
    appendLine("${utc(at)} UTC")
    if (gen.isNotBlank()) appendLine("${LanguageText.text("cell.gen")}: $gen")
    if (plmn.isNotBlank()) appendLine("${LanguageText.text("cell.network")}: $plmn")
    CellPlmn.country(plmn)?.let {
      appendLine("${LanguageText.text("cell.country")}: $it")
    }
    CellPlmn.operator(plmn)?.let {
      appendLine("${LanguageText.text("cell.operator")}: $it")
    }
    val area = masked(area, hide)
    val cell = masked(cell, hide)
    if (area.isNotBlank()) appendLine("${LanguageText.text("cell.area")}: $area")
    if (cell.isNotBlank()) appendLine("${LanguageText.text("cell.cell")}: $cell")
    signal?.let { appendLine("${LanguageText.text("cell.signal")}: $it dBm") }
    timingAdvance?.let { appendLine("${LanguageText.text("cell.timing")}: $it") }
  }.trimEnd()

  /**
   * A blank value stays blank even when hiding, so its line is skipped instead of showing
   * "masked".
   */
  private fun masked(s: String, hide: Boolean) =
    if (s.isBlank()) "" else if (hide) "masked" else s

  /**
   * Any kind other than "2g" or "3g" gets the new-cell sentence.
   */
  private fun sentenceForKind(kind: String) = LanguageText.text(
    when (kind) {
      "2g" -> "cell.sentence.2g"
      "3g" -> "cell.sentence.3g"
      else -> "cell.sentence.new"
    },
  )

  /**
   * A fresh SimpleDateFormat is made on each call, so no formatter instance is shared between
   * calls.
   */
  private fun utc(ms: Long): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("UTC")
    return fmt.format(Date(ms))
  }

  // ── internals ───────────────────────────────────────────────────────

  private fun considerDrop(
    b: CellBook,
    at: Int,
    reading: CellReading,
    s: CellSwitches,
    nowMs: Long,
    fired: MutableList<CellEpisode>,
  ): CellBook {
    // Drops need a cell identity and a low generation.
    val hit = reading.identity ?: return b
    if (!hit.gen.low()) return b
    val place = b.places[at]
    // The place must be baselined and every stored cell high; a place with no cells never
    // qualifies.
    if (!place.baselined || !onlyHigh(place)) return b
    if (!s.warnDrop || b.dropHeld) return b
    val kind = dropKind(hit.gen)
    // At most one drop episode is open across the whole book. A further low reading anywhere
    // refreshes it rather than opening another, and its kind stays as first set.
    val open = b.episodes.firstOrNull { it.open && it.kind != CellKind.NEW }
    if (open != null) return touchEpisode(b, open.id, reading, nowMs)
    val ep = episode(b, kind, place.id, reading, nowMs)
    fired += ep
    // nextEpisode advances, so every episode id is used once, and the recovery wait is cleared.
    return b.copy(
      episodes = b.episodes + ep,
      dropClearSince = 0L,
      nextEpisode = b.nextEpisode + 1L,
    )
  }

  private fun considerNew(
    b: CellBook,
    at: Int,
    reading: CellReading,
    s: CellSwitches,
    nowMs: Long,
    fired: MutableList<CellEpisode>,
  ): CellBook {
    val hit = reading.identity ?: return b
    val place = b.places[at]
    // A cell counts as known by its exact key or by a shared tower key.
    val known = place.cells.any { it.identity.key() == hit.key() } ||
      place.cells.any { it.identity.towerKey() == hit.towerKey() }
    if (!known) {
      if (!s.warnNew) {
        // New-cell warnings off: store quietly, unless storing a low cell
        // would stop drop warnings at this place.
        if (hit.gen.low() && s.warnDrop && onlyHigh(place) && !b.dropHeld) return b
        return replace(b, at, store(place, reading, nowMs))
      }
      // A held cell is neither stored nor warned about.
      if (b.holds.any { it.key == hit.key() }) return b
      val open = b.episodes.firstOrNull {
        it.open && it.kind == CellKind.NEW && it.identity.key() == hit.key()
      }
      // One open NEW episode per cell key; later sightings refresh it. The cell itself is stored
      // only if the user learns it.
      if (open != null) return touchEpisode(b, open.id, reading, nowMs)
      val ep = episode(b, CellKind.NEW, place.id, reading, nowMs)
      fired += ep
      return b.copy(episodes = b.episodes + ep, nextEpisode = b.nextEpisode + 1L)
    }
    // For a known cell, the record is refreshed, and any open NEW episodes for cells or towers the
    // place now holds are closed.
    val stored = replace(b, at, store(place, reading, nowMs))
    return endNewForStored(stored, stored.places[at], nowMs)
  }

  /** While learning, cells are stored quietly and NEW episodes for cells
   *  the place knows are closed. */
  private fun learnQuiet(
    b: CellBook,
    at: Int,
    reading: CellReading,
    s: CellSwitches,
    nowMs: Long,
  ): CellBook {
    val hit = reading.identity ?: return b
    val place = b.places[at]
    val known = place.cells.any { it.identity.key() == hit.key() } ||
      place.cells.any { it.identity.towerKey() == hit.towerKey() }
    if (!known) {
      // Same quiet rule as in considerNew, except that dropHeld is not consulted here.
      if (hit.gen.low() && s.warnDrop && onlyHigh(place)) return b
      return replace(b, at, store(place, reading, nowMs))
    }
    val stored = replace(b, at, store(place, reading, nowMs))
    return endNewForStored(stored, stored.places[at], nowMs)
  }

  /** True while the place is inside the learning window the user chose. */
  private fun learning(place: CellPlace, learnDays: Int, nowMs: Long): Boolean {
    // A null window from LearnLeft, or a place with no opening time, means not learning. Otherwise
    // learning lasts from openedAt until openedAt plus the window, excluding that end.
    val window = LearnLeft.cellWindowMs(learnDays) ?: return false
    if (place.openedAt <= 0L) return false
    return nowMs - place.openedAt < window
  }

  /** Opens a new place at the fix and stores the current cell there. */
  private fun openPlace(
    b: CellBook,
    fix: CellFix,
    reading: CellReading,
    nowMs: Long,
  ): CellBook {
    // The id comes from the nextPlace counter; tick reaches this only after usable has confirmed
    // both coordinates are present.
    val place = CellPlace(
      id = "p${b.nextPlace}",
      lat = fix.lat!!,
      lon = fix.lon!!,
      openedAt = nowMs,
      lastVisitAt = nowMs,
      visiting = true,
    )
    val stored = store(place, reading, nowMs)
    return b.copy(places = b.places + stored, nextPlace = b.nextPlace + 1L)
  }

  private fun store(
    place: CellPlace,
    reading: CellReading,
    nowMs: Long,
  ): CellPlace {
    // A reading with no identity leaves the place unchanged.
    val id = reading.identity ?: return place
    val cells = place.cells.toMutableList()
    val exact = cells.indexOfFirst { it.identity.key() == id.key() }
    if (exact >= 0) return noteCamp(place, cells, exact, reading, id, nowMs)
    val sameTower = cells.indexOfFirst { it.identity.towerKey() == id.towerKey() }
    // A record on the same tower is taken over: heard writes the new identity into it, so no
    // second record is added.
    if (sameTower >= 0) return noteCamp(place, cells, sameTower, reading, id, nowMs)
    // At CAP the record heard longest ago is evicted. With 32 cells, adding one removes the oldest
    // and the count stays at 32.
    if (cells.size >= CAP) {
      val lost = cells.minBy { it.heardAt }
      cells.removeAll { it.identity.key() == lost.identity.key() }
    }
    val tower = id.towerKey()
    cells += CellRecord(
      identity = id,
      pci = reading.pci,
      channel = reading.channel,
      signal = reading.signal,
      timingAdvance = reading.timingAdvance,
      heardAt = nowMs,
      firstAt = nowMs,
      camps = 1,
    )
    // The tower is noted as camped for this visit, so re-hearing it in the same visit does not
    // count again.
    val camped = if (tower in place.camped) place.camped else place.camped + tower
    return place.copy(cells = cells, camped = camped)
  }

  /** Re-seeing a cell within the same visit repeats the camp you already
   *  counted; only coming back to it on a later visit counts again. */
  private fun noteCamp(
    place: CellPlace,
    cells: MutableList<CellRecord>,
    at: Int,
    reading: CellReading,
    id: CellIdentity,
    nowMs: Long,
  ): CellPlace {
    // camped holds the towers counted this visit and is cleared when a new visit starts. A record
    // with 2 camps on a tower not yet camped becomes 3; hearing it again in the same visit keeps
    // it at 3.
    val old = cells[at]
    val tower = id.towerKey()
    val known = tower in place.camped || old.identity.towerKey() in place.camped
    val camps = when {
      known -> old.camps.coerceAtLeast(1)
      old.camps > 0 -> old.camps + 1
      else -> 1
    }
    // Records with no first time fall back to their last heard time, then to now.
    val firstAt = when {
      old.firstAt > 0L -> old.firstAt
      old.heardAt > 0L -> old.heardAt
      else -> nowMs
    }
    cells[at] = heard(old, reading, id, nowMs).copy(firstAt = firstAt, camps = camps)
    val camped = if (known) place.camped else place.camped + tower
    return place.copy(cells = cells, camped = camped)
  }

  /**
   * Fields the reading lacks keep their old values; heardAt always moves to now.
   */
  private fun heard(
    old: CellRecord,
    reading: CellReading,
    id: CellIdentity,
    nowMs: Long,
  ) = old.copy(
    identity = id,
    pci = reading.pci ?: old.pci,
    channel = reading.channel ?: old.channel,
    signal = reading.signal ?: old.signal,
    timingAdvance = reading.timingAdvance ?: old.timingAdvance,
    heardAt = nowMs,
  )

  /**
   * A place with no cells is not counted as high-only.
   */
  private fun onlyHigh(place: CellPlace) =
    place.cells.isNotEmpty() && place.cells.all { it.identity.gen.high() }

  /**
   * GSM maps to DROP2; every other low generation maps to DROP3.
   */
  private fun dropKind(gen: CellGen) = if (gen == CellGen.GSM) CellKind.DROP2 else CellKind.DROP3

  private fun episode(
    b: CellBook,
    kind: CellKind,
    placeId: String,
    reading: CellReading,
    nowMs: Long,
  ): CellEpisode {
    // Callers check that the reading has an identity before calling this.
    val id = reading.identity!!
    return CellEpisode(
      id = b.nextEpisode,
      kind = kind,
      placeId = placeId,
      identity = id,
      pci = reading.pci,
      channel = reading.channel,
      signal = reading.signal,
      timingAdvance = reading.timingAdvance,
      startedAt = nowMs,
      updatedAt = nowMs,
    )
  }

  /**
   * Rebuilds a reading from what the episode recorded, so learn can store the cell through the
   * same store path.
   */
  private fun reading(ep: CellEpisode) = CellReading(
    registered = true,
    generation = ep.identity.gen,
    identity = ep.identity,
    pci = ep.pci,
    channel = ep.channel,
    signal = ep.signal,
    timingAdvance = ep.timingAdvance,
  )

  /**
   * These kind strings are the keys sentenceForKind recognises.
   */
  private fun CellEpisode.toMark() = CellMark(
    at = startedAt,
    endedAt = endedAt,
    kind = when (kind) {
      CellKind.NEW -> "new"
      CellKind.DROP2 -> "2g"
      CellKind.DROP3 -> "3g"
    },
    gen = identity.gen.band(),
    plmn = identity.plmn,
    area = identity.area.toString(),
    cell = identity.cell.toString(),
    signal = signal,
    timingAdvance = timingAdvance,
  )

  /**
   * Refreshing updatedAt keeps ageNew from closing the episode; fields the reading lacks keep
   * their earlier values.
   */
  private fun touchEpisode(
    b: CellBook,
    id: Long,
    reading: CellReading,
    nowMs: Long,
  ) = b.copy(
    episodes = b.episodes.map {
      if (it.id == id && it.open) {
        it.copy(
          identity = reading.identity ?: it.identity,
          pci = reading.pci ?: it.pci,
          channel = reading.channel ?: it.channel,
          signal = reading.signal ?: it.signal,
          timingAdvance = reading.timingAdvance ?: it.timingAdvance,
          updatedAt = nowMs,
        )
      } else {
        it
      }
    },
  )

  /**
   * Only an open episode is closed, so an episode that is already closed keeps its original
   * endedAt.
   */
  private fun endEpisode(b: CellBook, id: Long, nowMs: Long) = b.copy(
    episodes = b.episodes.map {
      if (it.id == id && it.open) it.copy(endedAt = nowMs) else it
    },
  )

  private fun endNewForStored(
    b: CellBook,
    place: CellPlace,
    nowMs: Long,
  ): CellBook {
    // NEW episodes close when their cell matches a stored key or shares a stored tower.
    val keys = place.cells.map { it.identity.key() }.toSet()
    val towers = place.cells.map { it.identity.towerKey() }.toSet()
    return b.copy(
      episodes = b.episodes.map { ep ->
        if (!ep.open || ep.kind != CellKind.NEW) {
          ep
        } else if (ep.identity.key() in keys || ep.identity.towerKey() in towers) {
          ep.copy(endedAt = nowMs)
        } else {
          ep
        }
      },
    )
  }

  private fun ageNew(b: CellBook, reading: CellReading, nowMs: Long): CellBook {
    // The cell heard now is never aged out; with no identity, every NEW episode is eligible. One
    // last updated at t, while another cell is heard at t plus 10 minutes, closes.
    val current = reading.identity?.key()
    var changed = false
    val episodes = b.episodes.map { ep ->
      val stale = ep.open && ep.kind == CellKind.NEW && ep.identity.key() != current &&
        nowMs - ep.updatedAt >= GONE_MS
      if (stale) {
        changed = true
        ep.copy(endedAt = nowMs)
      } else {
        ep
      }
    }
    return if (changed) b.copy(episodes = episodes) else b
  }

  /** Ends open drops and the drop hold once a higher generation has been
   *  heard for GONE_MS; any other reading restarts the wait. */
  private fun recover(b: CellBook, reading: CellReading, nowMs: Long): CellBook {
    // With no open drop and no hold there is nothing to recover, so only a leftover wait start is
    // cleared.
    val low = b.episodes.any { it.open && it.kind != CellKind.NEW }
    if (!low && !b.dropHeld) {
      return if (b.dropClearSince == 0L) b else b.copy(dropClearSince = 0L)
    }
    // A reading that is not high, including one with no generation, restarts the wait.
    if (reading.generation?.high() != true) {
      return b.copy(dropClearSince = 0L)
    }
    val since = if (b.dropClearSince == 0L) nowMs else b.dropClearSince
    // A drop where a high generation is first heard at t stays open through t plus 9 minutes and
    // closes at t plus 10 minutes.
    if (nowMs - since < GONE_MS) return b.copy(dropClearSince = since)
    // Close the drops and release the drop hold.
    val episodes = b.episodes.map {
      if (it.open && it.kind != CellKind.NEW) it.copy(endedAt = nowMs) else it
    }
    return b.copy(episodes = episodes, dropHeld = false, dropClearSince = 0L)
  }

  private fun touchHolds(b: CellBook, reading: CellReading, nowMs: Long): CellBook {
    // Only a hold matching the cell heard now is refreshed; the book is returned unchanged when
    // there is none.
    val key = reading.identity?.key() ?: return b
    if (b.holds.none { it.key == key }) return b
    return b.copy(
      holds = b.holds.map {
        if (it.key == key) it.copy(lastSeen = nowMs) else it
      },
    )
  }

  private fun expireHolds(b: CellBook, nowMs: Long): CellBook {
    // A hold survives while it was last seen less than GONE_MS ago.
    val live = b.holds.filter { nowMs - it.lastSeen < GONE_MS }
    return if (live.size == b.holds.size) b else b.copy(holds = live)
  }

  private fun endVisits(book: CellBook, nowMs: Long): CellBook {
    // A place whose visit ends without ever storing a cell, and that was never baselined, is
    // deleted here.
    val places = book.places.mapNotNull { p ->
      if (!p.visiting) p
      else finishVisit(p, nowMs)
    }
    // Unchanged places return the same book object.
    return if (places == book.places) book else book.copy(places = places)
  }

  private fun endOtherVisits(book: CellBook, at: Int, nowMs: Long): CellBook {
    val keep = book.places[at].id
    val places = book.places.mapNotNull { p ->
      if (p.id == keep || !p.visiting) p
      else finishVisit(p, nowMs)
    }
    return if (places == book.places) book else book.copy(places = places)
  }

  private fun finishVisit(p: CellPlace, nowMs: Long): CellPlace? {
    // Ending a visit baselines a place that has cells and clears its camped towers.
    val next = p.copy(
      lastVisitAt = nowMs,
      baselined = p.baselined || p.cells.isNotEmpty(),
      visiting = false,
      camped = emptyList(),
    )
    return if (next.baselined || next.cells.isNotEmpty()) next else null
  }

  /** Marks the place as visited now, writing at most once a minute; a gap
   *  of GONE_MS starts a new visit with no camped towers. */
  private fun markInside(book: CellBook, at: Int, nowMs: Long): CellBook {
    val old = book.places[at]
    // Within one clock minute of an ongoing visit nothing is written: lastVisitAt at 12:00:10 and
    // now at 12:00:50 leave the book unchanged.
    val nowMinute = nowMs / 60_000L
    // A place with no earlier visit time never counts as a gap.
    val gap = old.lastVisitAt > 0L && nowMs - old.lastVisitAt >= GONE_MS
    val fresh = !old.visiting || gap
    if (!fresh && old.lastVisitAt / 60_000L == nowMinute) return book
    return replace(
      book,
      at,
      old.copy(
        lastVisitAt = nowMs,
        visiting = true,
        camped = if (fresh) emptyList() else old.camped,
      ),
    )
  }

  private fun trim(book: CellBook): CellBook {
    // When there are more than CLOSED_CAP closed episodes, the most recently started ones are
    // kept, and the list is rebuilt as closed episodes followed by open ones.
    val open = book.episodes.filter { it.open }
    val closed = book.episodes.filterNot { it.open }
    if (closed.size <= CLOSED_CAP) return book
    val keep = closed.sortedBy { it.startedAt }.takeLast(CLOSED_CAP)
    return book.copy(episodes = keep + open)
  }

  // ── the still rule ──

  private fun moveAnchor(book: CellBook, fix: CellFix, still: Boolean): CellBook {
    val lat = fix.lat ?: return book
    val lon = fix.lon ?: return book
    // While the phone is still, an existing anchor is kept; the first fix, or any movement, resets
    // it.
    if (book.anchorLat != null && still) return book
    return book.copy(anchorLat = lat, anchorLon = lon)
  }

  private fun still(book: CellBook, fix: CellFix): Boolean {
    if (!usable(fix)) return false
    val speed = fix.speedMps
    // Speed of 0.7 m/s or more means moving; a missing or non-finite speed is ignored.
    if (speed != null && speed.isFinite() && speed >= 0.7f) return false
    val lat = book.anchorLat
    val lon = book.anchorLon
    // With no anchor yet, the fix counts as still.
    if (lat == null || lon == null) return true
    // Within 4 m of the anchor counts as still.
    return Geo.meters(lat, lon, fix.lat!!, fix.lon!!) < 4.0
  }

  /**
   * Needs an unpaused fix with finite coordinates in range and accuracy strictly below ACC_M.
   */
  private fun usable(fix: CellFix): Boolean =
    !fix.paused &&
      fix.lat != null && fix.lon != null &&
      fix.accuracyM != null &&
      fix.lat.isFinite() && fix.lon.isFinite() && fix.accuracyM.isFinite() &&
      fix.accuracyM < ACC_M &&
      abs(fix.lat) <= 90.0 && abs(fix.lon) <= 180.0

  private fun nearest(book: CellBook, fix: CellFix): Int {
    val tLat = fix.lat ?: return -1
    val tLon = fix.lon ?: return -1
    var best = -1
    // Starting at NEAR_M limits matches to the radius; because the test is <=, a later place at an
    // equal distance wins. Returns -1 when no place is in range.
    var bestM = NEAR_M
    book.places.forEachIndexed { index, p ->
      val d = Geo.meters(p.lat, p.lon, tLat, tLon)
      if (d <= bestM) {
        bestM = d
        best = index
      }
    }
    return best
  }

  /**
   * Copies the list, so the book passed in is not changed.
   */
  private fun replace(book: CellBook, at: Int, place: CellPlace): CellBook {
    val places = book.places.toMutableList()
    places[at] = place
    return book.copy(places = places)
  }
}
