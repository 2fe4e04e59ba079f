package app.veltaza.domain

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/*
 * Collection health. A span records that a collector was running or waiting,
 * stopped or blocked, and why. Plain data, no Android types.
 */
object CollectionHealth {
  /* Closed spans that ended longer ago than this are dropped. */
  private const val KEEP_MS = 24 * 60 * 60 * 1000L

  /* Upper bound on the number of kept spans. */
  private const val KEEP_MAX = 400

  /* A silence longer than this is bridged with unknown spans on resume, and an
   * uncovered stretch at least this long becomes a gap row. */
  const val GAP_MS = 20_000L

  /* A fix at most this old counts as running; older or missing means waiting
   * for a fix. */
  private const val GNSS_FRESH_MS = 120_000L

  const val BLE = "ble"
  const val WIFI = "wifi"
  const val GNSS = "gnss"

  const val RUNNING = "running"
  const val RETRYING = "retrying"
  const val WAITING = "waiting"

  /* Wi-Fi scanning is up but Android is withholding the scan results. */
  const val WAITING_ON_ANDROID = "waiting_on_android"

  /* GNSS not requested, or VeltaZa not scanning. */
  const val NOT_REQUESTED = "not_requested"

  /* BLE scanner up but parked, not collecting. */
  const val PARKED = "parked"
  const val BLOCKED = "blocked"
  const val STOPPED = "stopped"
  const val UNKNOWN = "unknown"

  /* Stopped because of the battery guard. */
  const val BATTERY = "battery"

  /* VeltaZa itself is stopped. */
  const val VELTAZA_STOPPED = "stopped"
  const val PERMISSION = "permission"
  const val LOCATION_OFF = "location_off"
  const val RADIO_OFF = "radio_off"
  const val NO_FIX = "no_fix"

  /*
   * The spans for one sample, one per collector, not yet started. _note_ closes
   * the previous spans only when the classification changed, so a steady
   * collector stays one row.
   */
  fun classify(sample: CollectionSample): List<CollectionSpan> {
    val ble = ble(sample)
    val wifi = wifi(sample)
    val gnss = gnss(sample)
    return listOf(
      span(BLE, ble),
      span(WIFI, wifi),
      span(GNSS, gnss),
    )
  }

  /*
   * Fold a sample into the document: keep the open span when the classification
   * is unchanged, else close it at _now_ and open the next. Bounded on return.
   */
  fun note(
    spans: List<CollectionSpan>,
    sample: CollectionSample,
    now: Long,
  ): List<CollectionSpan> {
    val next = classify(sample)
    val kept = ArrayList<CollectionSpan>(spans.size + next.size)
    kept.addAll(spans)
    for (span in next) {
      // The last open span of this collector is the one to compare; its index lets it be replaced
      // in place with a closed copy.
      val open = kept.withIndex().lastOrNull {
        it.value.collector == span.collector && it.value.endAt == 0L
      }
      // A change in reason alone also starts a new span, so blocked for permission followed by
      // blocked for location off gives two rows.
      if (open == null || open.value.state != span.state || open.value.reason != span.reason) {
        // Close the old span at _now_ before opening the next, so the two meet with no gap or
        // overlap.
        if (open != null) kept[open.index] = open.value.copy(endAt = now)
        kept.add(span.copy(startAt = now, endAt = 0L))
      }
    }
    return trim(kept, now)
  }

  /*
   * Bridge a silence longer than GAP_MS. What happened inside the silence is
   * unknown — say so, for _both_ radios. GNSS only when its previous open span
   * exists and was requested.
   */
  fun resume(spans: List<CollectionSpan>, lastCollectorAtMs: Long, now: Long): List<CollectionSpan> {
    // Zero or less means nothing was ever collected, so there is no silence to bridge. A silence
    // of exactly GAP_MS is not bridged either.
    if (lastCollectorAtMs <= 0L || now - lastCollectorAtMs <= GAP_MS) return spans
    val kept = ArrayList<CollectionSpan>(spans.size + 3)
    // Open spans end where the silence starts, so each unknown span begins exactly where they
    // stop. No BLE or Wi-Fi span is left open, so the next _note_ opens fresh ones.
    for (span in spans) kept.add(if (span.endAt == 0L) span.copy(endAt = lastCollectorAtMs) else span)
    for (collector in listOf(BLE, WIFI)) {
      kept.add(CollectionSpan(collector, UNKNOWN, "", lastCollectorAtMs, now))
    }
    // This searches the spans as passed in, before the loop above closed them, so it still finds
    // the open GNSS span.
    val lastGnss = spans.lastOrNull { it.collector == GNSS && it.endAt == 0L }
    if (lastGnss != null && lastGnss.state != NOT_REQUESTED) {
      kept.add(CollectionSpan(GNSS, UNKNOWN, "", lastCollectorAtMs, now))
    }
    return trim(kept, now)
  }

  /*
   * The spans that are not ordinary, clipped to the window; open spans stay open.
   */
  fun noteworthy(spans: List<CollectionSpan>, from: Long, to: Long): List<CollectionSpan> =
    spans.mapNotNull { span ->
      val clipped = clip(span, from, to) ?: return@mapNotNull null
      if (ordinary(clipped)) null else clipped
    }

  /*
   * Why observations between _from_ and _to_ are missing. Null when no span is
   * noteworthy and, with _observed_, no gap was found either.
   */
  fun section(
    spans: List<CollectionSpan>,
    from: Long,
    to: Long,
    observed: Boolean = false,
  ): String? {
    val clipped = ArrayList<CollectionSpan>()
    for (span in spans) {
      clip(span, from, to, closeToWindow = true)?.let { clipped.add(it) }
    }
    // An empty or inverted window counts as 1 ms, so the coverage figures are never negative.
    val completeMs = (to - from).coerceAtLeast(1)
    val statedGap = if (observed) {
      mapOf(BLE to gapMs(spans, BLE, from, to), WIFI to gapMs(spans, WIFI, from, to))
    } else {
      emptyMap()
    }
    if (clipped.none { !ordinary(it) } && statedGap.values.none { it > 0 }) return null
    return buildString {
      appendLine(LanguageText.text("collection.not.observed"))
      for (collector in listOf(BLE, WIFI)) {
        val active = clipped.filter { it.collector == collector }
        for (span in active.filter { !ordinary(it) }) appendLine(line(span, to))
        // Each radio gets a coverage line even when it has nothing noteworthy of its own.
        appendLine(coverage(collector, active, completeMs, statedGap[collector] ?: 0L))
      }
      // GNSS lists its spans but gets no coverage line.
      for (span in clipped.filter { it.collector == GNSS && !ordinary(it) }) {
        appendLine(line(span, to))
      }
    }.trimEnd()
  }

  /*
   * The last _limit_ spans that are not ordinary, open ones closed at _now_.
   */
  fun recent(spans: List<CollectionSpan>, now: Long, limit: Int = 8): List<CollectionSpan> =
    spans
      .filter { !ordinary(it) }
      .takeLast(limit)
      .map { if (it.endAt == 0L) it.copy(endAt = now) else it }

  /*
   * The recent tail as copyable lines. Empty while nothing is wrong, so a quiet
   * state copies nothing rather than padding the clipboard.
   */
  fun copyText(spans: List<CollectionSpan>, now: Long): String {
    val tail = recent(spans, now)
    // Returns an empty string rather than a lone heading.
    if (tail.isEmpty()) return ""
    return buildString {
      appendLine(LanguageText.text("collection.section"))
      for (span in tail) appendLine(line(span, now))
    }.trimEnd()
  }

  /*
   * Missing collection as JSONL rows: the noteworthy spans clipped to the
   * window, plus the gap rows when _observed_, sorted by start and radio.
   */
  fun jsonl(
    spans: List<CollectionSpan>,
    from: Long,
    to: Long,
    observed: Boolean = false,
  ): String {
    val rows = ArrayList<CollectionSpan>()
    rows.addAll(noteworthy(spans, from, to))
    if (observed) {
      rows.addAll(gapRows(spans, BLE, from, to))
      rows.addAll(gapRows(spans, WIFI, from, to))
    }
    if (rows.isEmpty()) return ""
    // Ties on start are ordered by radio name, so "ble" comes before "gnss" and "wifi".
    rows.sortWith(compareBy({ it.startAt }, { it.collector }))
    return buildString {
      for (span in rows) {
        // An open span is written as ending at the end of the window.
        val end = if (span.endAt == 0L) to else span.endAt
        append("{\"radio\":").append(jsonString(span.collector))
        append(",\"start\":").append(span.startAt)
        append(",\"end\":").append(end)
        append(",\"state\":").append(jsonString(span.state))
        append(",\"reason\":").append(jsonString(span.reason))
        append("}\n")
      }
    }
  }

  /* Ordinary operation is not an incident: running, not requested, parked, and
   * waiting unless it waits for a GNSS fix. */
  fun ordinary(span: CollectionSpan): Boolean =
    when (span.state) {
      RUNNING, NOT_REQUESTED, PARKED -> true
      // Only a GNSS wait for a fix is noteworthy. The BLE wait has an empty reason and stays
      // ordinary.
      WAITING -> span.reason != NO_FIX
      else -> false
    }

  /* State and reason of the BLE collector for one sample. */
  private fun ble(sample: CollectionSample): Pair<String, String> =
    if (!sample.scanning) {
      when {
        sample.batteryPaused -> STOPPED to BATTERY
        else -> STOPPED to STOPPED
      }
    } else when {
      // The first failing condition is the reason: permission, then location, then the radio.
      !sample.locationPermission -> BLOCKED to PERMISSION
      !sample.locationOn -> BLOCKED to LOCATION_OFF
      !sample.bleOn -> BLOCKED to RADIO_OFF
      // Retrying wins over parked. If the scanner is neither starting nor running, that also
      // counts as retrying.
      sample.bleRetrying -> RETRYING to ""
      sample.bleParked -> PARKED to ""
      sample.bleStarting && !sample.bleRunning -> WAITING to ""
      sample.bleRunning -> RUNNING to ""
      else -> RETRYING to ""
    }

  private fun wifi(sample: CollectionSample): Pair<String, String> =
    if (!sample.scanning) {
      when {
        sample.batteryPaused -> STOPPED to BATTERY
        else -> STOPPED to STOPPED
      }
    } else when {
      !sample.locationPermission -> BLOCKED to PERMISSION
      !sample.locationOn -> BLOCKED to LOCATION_OFF
      !sample.wifiOn -> BLOCKED to RADIO_OFF
      sample.wifiWaitingOnOs -> WAITING_ON_ANDROID to ""
      else -> RUNNING to ""
    }

  private fun gnss(sample: CollectionSample): Pair<String, String> {
    val age = sample.gnssFixAgeMs
    return when {
      // GNSS is never blocked or stopped, only not requested, which _ordinary_ accepts.
      !sample.scanning || !sample.gnssRequested -> NOT_REQUESTED to ""
      // A negative fix age is treated like a missing fix.
      age != null && age in 0..GNSS_FRESH_MS -> RUNNING to ""
      else -> WAITING to NO_FIX
    }
  }

  /**
   * The start and end of zero are placeholders; _note_ sets startAt.
   */
  private fun span(collector: String, state: Pair<String, String>): CollectionSpan =
    CollectionSpan(collector, state.first, state.second, 0, 0)

  private fun clip(
    span: CollectionSpan,
    from: Long,
    to: Long,
    closeToWindow: Boolean = false,
  ): CollectionSpan? {
    val end = if (span.endAt == 0L) to else span.endAt
    // A span that only touches the window, ending at _from_ or starting at _to_, is dropped. For
    // example, 1000..2000 against a window of 2000..3000 returns null.
    if (end <= from || span.startAt >= to) return null
    return span.copy(
      startAt = span.startAt.coerceAtLeast(from),
      endAt = if (span.endAt == 0L && !closeToWindow) 0 else end.coerceAtMost(to),
    )
  }

  private fun trim(spans: List<CollectionSpan>, now: Long): List<CollectionSpan> {
    val cutoff = now - KEEP_MS
    // Open spans are kept whatever their age, and a closed span that ends exactly at the cutoff is
    // still kept.
    val fresh = spans.filter { it.endAt == 0L || it.endAt >= cutoff }
    // Over the cap, the spans kept are the last ones in list order, which is the order _note_
    // appends them.
    return if (fresh.size > KEEP_MAX) fresh.takeLast(KEEP_MAX) else fresh
  }

  /* One span as a readable line; an open span ends at _now_. */
  private fun line(span: CollectionSpan, now: Long): String =
    LanguageText.text(
      "collection.span",
      mapOf(
        "radio" to radioText(span.collector),
        "state" to stateText(span.state),
        "start" to clock(span.startAt),
        "end" to clock(if (span.endAt == 0L) now else span.endAt),
        "reason" to reasonText(span.reason),
      ),
    ).trim()

  private fun coverage(collector: String, active: List<CollectionSpan>, completeMs: Long, gapMs: Long): String {
    // The unknown total starts from the gap rows, and unknown spans are added to it below. They
    // also still count as lost.
    var unknownMs = gapMs
    val knownLostMs = active.filter { it.collector == collector && !ordinary(it) }.sumOf { span ->
      val duration = ((if (span.endAt == 0L) span.startAt else span.endAt) - span.startAt).coerceAtLeast(0L)
      if (span.state == UNKNOWN) unknownMs += duration
      duration
    }
    // A window of 600000 ms with 120000 lost and 60000 in gaps shows 420000, which is 7 minutes.
    // The floor of zero covers lost spans that overlap the gaps.
    val observedMs = (completeMs - knownLostMs - gapMs).coerceAtLeast(0)
    val stated = LanguageText.text(
      "collection.coverage",
      mapOf("radio" to radioText(collector), "got" to duration(observedMs), "span" to duration(completeMs)),
    )
    if (unknownMs <= 0) return stated
    val unknown = LanguageText.text(
      "collection.unknown.span",
      mapOf("span" to duration(unknownMs)),
    )
    return "$stated $unknown"
  }

  /*
   * Total length of a radio's gap rows inside the window.
   */
  private fun gapMs(spans: List<CollectionSpan>, collector: String, from: Long, to: Long): Long =
    gapRows(spans, collector, from, to).sumOf {
      (it.endAt - it.startAt).coerceAtLeast(0L)
    }

  /*
   * Stretches of at least GAP_MS inside the window that no span of the radio
   * covers, as unknown spans.
   */
  private fun gapRows(spans: List<CollectionSpan>, collector: String, from: Long, to: Long): List<CollectionSpan> {
    var edge = from
    val rows = ArrayList<CollectionSpan>()
    for (span in spans.filter { it.collector == collector }
      .mapNotNull { clip(it, from, to, closeToWindow = true) }.sortedBy { it.startAt }) {
      // _edge_ is the furthest end seen so far, so overlapping spans never count as a gap. A
      // stretch of exactly GAP_MS becomes a gap row.
      if (span.startAt - edge >= GAP_MS) {
        rows.add(CollectionSpan(collector, UNKNOWN, "", edge, span.startAt))
      }
      val end = if (span.endAt == 0L) to else span.endAt
      if (end > edge) edge = end
    }
    // A stretch that is still uncovered at the end of the window also becomes a gap row.
    if (to - edge >= GAP_MS) {
      rows.add(CollectionSpan(collector, UNKNOWN, "", edge, to))
    }
    return rows
  }

  /**
   * Rounds to the nearest minute. 45000 to 89999 ms shows 1, and 90000 ms shows 2.
   */
  private fun duration(ms: Long): String =
    when {
      ms <= 0 -> LanguageText.text("collection.minutes", mapOf("n" to "0"))
      ms < 45_000 -> LanguageText.text("collection.under.minute")
      else -> LanguageText.text("collection.minutes", mapOf("n" to ((ms + 30_000) / 60_000).toInt().toString()))
    }

  private fun jsonString(value: String): String = buildString {
    append('"')
    for (char in value) {
      // Only the quote and the backslash are escaped; the values written are the radio, state and
      // reason constants.
      if (char == '"' || char == '\\') append('\\')
      append(char)
    }
    append('"')
  }

  private fun radioText(collector: String): String =
    when (collector) {
      BLE -> LanguageText.text("collection.bluetooth")
      WIFI -> LanguageText.text("collection.wifi")
      else -> LanguageText.text("collection.gnss")
    }

  private fun stateText(state: String): String =
    when (state) {
      RETRYING -> LanguageText.text("collection.retrying")
      WAITING -> LanguageText.text("collection.waiting")
      WAITING_ON_ANDROID -> LanguageText.text("collection.waiting.android")
      PARKED -> LanguageText.text("collection.parked")
      BLOCKED -> LanguageText.text("collection.blocked")
      STOPPED -> LanguageText.text("collection.stopped")
      NOT_REQUESTED -> LanguageText.text("collection.not.requested")
      RUNNING -> LanguageText.text("collection.running")
      UNKNOWN -> LanguageText.text("collection.unknown")
      else -> LanguageText.text("collection.unknown")
    }

  private fun reasonText(reason: String): String =
    when (reason) {
      PERMISSION -> LanguageText.text("collection.reason.permission")
      LOCATION_OFF -> LanguageText.text("collection.reason.location.off")
      RADIO_OFF -> LanguageText.text("collection.reason.radio.off")
      BATTERY -> LanguageText.text("collection.reason.battery")
      // This also matches VELTAZA_STOPPED, which has the same value.
      STOPPED -> LanguageText.text("collection.reason.stopped")
      NO_FIX -> LanguageText.text("collection.reason.no.fix")
      else -> ""
    }

  private fun clock(at: Long): String {
    // Each call makes a new formatter, so no SimpleDateFormat instance is shared, since that class
    // is not thread-safe. Times are shown in UTC.
    val fmt: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("UTC")
    return fmt.format(Date(at))
  }
}
