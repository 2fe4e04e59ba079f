/*
 * Turns a window's sightings, path and recorded marks into a DebriefDoc of numbered sections.
 * document first narrows radios and path to the window, then adds sections in a fixed order; some
 * sections are always present, others only when they have content. follows grades each radio's GPS
 * stamps against the spread of the phone's path, and takeaway sums those grades into one line.
 * listed decides which radios appear in the final radio list, and that list also feeds the dots of
 * the path figure.
 */
package app.veltaza.domain

import java.time.Instant

/**
 * Builds the field debrief of a window: what was heard, what asks for extra attention, which
 * radios moved with the phone, the path and its cameras, the marks recorded alongside, places,
 * trusted networks, radios only the log still holds, and the radios themselves.
 */
object DebriefReport {
    /** Below this phone displacement the following test is not run. */
    const val MIN_PATH_M = 50.0

    /** A GPS stamp at or above this strength counts as loud. */
    const val LOUD_DBM = -75

    /** How a radio heard along the path relates to the phone, in the order the report lists them. */
    enum class Verdict { TAIL, WITH_YOU, PASS_BY }

    /**
     * One graded radio: its key and label, the verdict, and the full report line, made of label,
     * MAC and the verdict's sentence.
     */
    data class FollowHit(val key: String, val label: String, val verdict: Verdict, val line: String)

    /** The radios [devices] heard in [window]; the rest are left out of every section. */
    fun inWindow(devices: List<Sighting>, window: DebriefWindow): List<Sighting> =
        devices.filter { it.lastSeen >= window.startAt && it.firstSeen <= window.endAt }

    /** The label a report gives [s]: its bookmark name, else its name, else its MAC. */
    fun label(s: Sighting, labels: Map<String, String>): String =
        labels[s.key]?.takeIf { it.isNotBlank() } ?: s.name.takeIf { it.isNotBlank() } ?: s.mac

    /**
     * Follow assessment: for each radio with GPS stamps in the window, how far its stamps spread
     * along the phone's path and how many were loud. Empty when the path is shorter than
     * [MIN_PATH_M]; radios marked mine are left out.
     */
    fun follows(
        devices: List<Sighting>,
        path: List<GpsSample>,
        window: DebriefWindow,
        labels: Map<String, String>,
        mineKeys: Set<String>,
    ): List<FollowHit> {
        // The phone's spread, as Geo.spanM measures it, is both the gate for running the test and
        // the yardstick each radio's spread is compared with.
        val pathSpan = Geo.spanM(path)
        // document prints its own short-path note from the same threshold, so an empty result here
        // does not mean no radio moved.
        if (pathSpan < MIN_PATH_M) return emptyList()
        val hits = ArrayList<FollowHit>()
        for (s in devices) {
            if (s.key in mineKeys) continue
            // Only stamps inside the window count; with fewer than two there is no spread to
            // compare.
            val stamps = s.gpsTrail.filter { window.contains(it.at) }
            if (stamps.size < 2) continue
            val span = Geo.spanM(stamps)
            // Loud means at or above -75 dBm, so a stamp at -70 counts and one at -80 does not.
            val loud = stamps.count { it.rssi >= LOUD_DBM }
            // Share of the path the radio spread over, e.g. 120 m against 400 m gives 30. It is
            // clamped so a spread wider than the path reads as 100.
            val pct = (span * 100 / pathSpan).toInt().coerceIn(0, 100)
            val name = label(s, labels)
            val verdict = when {
                // Both tests must pass: a spread of at least half the path, and at least half the
                // stamps loud. With a 400 m path, 250 m spread and 3 loud of 5 stamps, 6 ≥ 5
                // passes. A radio first heard after the window opened is a TAIL; one already heard
                // at the start is WITH_YOU.
                span >= pathSpan / 2 && loud * 2 >= stamps.size ->
                    if (s.firstSeen > window.startAt) Verdict.TAIL else Verdict.WITH_YOU
                else -> Verdict.PASS_BY
            }
            val line = when (verdict) {
                // The spread is passed under both "span" and "heard", so the template may use
                // either.
                Verdict.TAIL -> LanguageText.text(
                    "report.followed",
                    mapOf(
                        "span" to Geo.distanceText(span), "heard" to Geo.distanceText(span), "path" to Geo.distanceText(pathSpan),
                        "pct" to pct.toString(), "loud" to loud.toString(), "total" to stamps.size.toString(),
                    ),
                )
                // The strongest level quoted is the radio's overall rssiMax, not one limited to
                // the window.
                Verdict.WITH_YOU -> LanguageText.text("report.moved.strong", mapOf("span" to Geo.distanceText(span), "rssi" to s.rssiMax.toString()))
                Verdict.PASS_BY -> LanguageText.text("report.not.loud", mapOf("span" to Geo.distanceText(span), "fixes" to stamps.size.toString()))
            }
            hits.add(FollowHit(s.key, name, verdict, "$name (${s.mac}): $line"))
        }
        return hits.sortedWith(FollowAssessmentsComparator())
    }

    /** The takeaway line from the follow hits, or the short-path note. */
    fun takeaway(hits: List<FollowHit>, pathSpan: Double): String {
        // Each verdict group becomes one comma-separated list of labels, empty when the group has
        // no hits.
        val tails = hits.filter { it.verdict == Verdict.TAIL }.joinToString(", ") { it.label }
        val with = hits.filter { it.verdict == Verdict.WITH_YOU }.joinToString(", ") { it.label }
        return when {
            // The short-path case is checked first, so it wins even when hits are given. The
            // metres are truncated, e.g. 49.9 shows as 49.
            pathSpan < MIN_PATH_M -> LanguageText.text("report.take.short", mapOf("m" to pathSpan.toInt().toString()))
            tails.isNotEmpty() && with.isNotEmpty() -> LanguageText.text("report.take.both", mapOf("tails" to tails, "with" to with))
            tails.isNotEmpty() -> LanguageText.text("report.take.tail", mapOf("who" to tails))
            with.isNotEmpty() -> LanguageText.text("report.take.with", mapOf("who" to with))
            else -> LanguageText.text("ui.none.window")
        }
    }

    /** Whether the report lists [s] among its radios, as the two debrief switches say. */
    fun listed(s: Sighting, settings: AppSettings, alertKeys: Set<String>, mineKeys: Set<String>): Boolean = when {
        // The show-all switch overrides every other rule.
        settings.debriefShowAllRadios -> true
        // Radios that match a signature, raised an alert or are marked mine are always listed.
        s.fleetIds.isNotEmpty() || s.key in alertKeys || s.key in mineKeys -> true
        // Randomized BLE with none of the above appears only when its switch is on; every other
        // radio, such as an unmatched Wi-Fi access point, is left out.
        s.kind == RadioKind.BLE && s.randomized -> settings.debriefShowUnmatchedRandomBle
        else -> false
    }

    /**
     * watchedFleetIds adds radios of those signatures to extra attention. The log entries fill the
     * log section, and missionLogCapped marks that log as cut short.
     */
    fun document(
        devices: List<Sighting>,
        fleets: List<Fleet>,
        settings: AppSettings,
        path: List<GpsSample>,
        now: Long,
        places: DebriefPlaces,
        window: DebriefWindow,
        labels: Map<String, String>,
        notes: Map<String, String>,
        alertKeys: Set<String>,
        watchedFleetIds: Set<String>,
        mineKeys: Set<String>,
        floods: List<FloodBurst>,
        gnss: List<GnssMark>,
        placeRecords: List<PlaceMemory.Record>,
        cameras: PathCameras.Report,
        trustedLines: List<TrustedSitLine>,
        cells: List<CellMark>,
        savedCameras: List<FlockCamera>,
        swarms: List<SwarmBurst>,
        battery: List<BatteryMark>,
        droneNear: List<DroneNearMark>,
        quiet: List<QuietMark>,
        missionLog: List<MissionLogEntry>,
        missionLogCapped: Boolean,
    ): DebriefDoc {
        // A radio counts when its heard span overlaps the window at all, not only when it lies
        // wholly inside.
        val heard = inWindow(devices, window)
        val inPath = path.filter { window.contains(it.at) }
        // This windowed spread drives the moving section, the takeaway and the figure's span.
        val pathSpan = Geo.spanM(inPath)
        // Signatures missing from the catalog are shown by their raw id wherever fleetName is used
        // with a fallback.
        val fleetName = fleets.associate { it.id to it.name }
        val sections = ArrayList<DebriefSection>()
        // Sections are numbered from 1 in the order they are added, so a section that is skipped
        // shifts the numbers of all later ones.
        fun add(title: String, body: String, chart: ReportChart? = null, after: String = "") {
            sections.add(DebriefSection(sections.size + 1, title, body, chart, after))
        }

        val aps = heard.count { it.kind == RadioKind.WIFI }
        val ble = heard.count { it.kind == RadioKind.BLE }
        // Counts radios per signature name; a radio with two signatures counts once in each, and
        // signatures sharing a name merge. The list is sorted by count, highest first, then by
        // name.
        val bySignature = heard.flatMap { s -> s.fleetIds.map { fleetName[it] ?: it } }
            .groupingBy { it }.eachCount().entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
        // "persist" counts Wi-Fi heard from before the window opened until within 60 s of its end.
        // The chart is dropped when no radio matched a signature.
        add(
            LanguageText.text("ui.radios.label"),
            LanguageText.text("report.heard.here", mapOf("aps" to aps.toString(), "ble" to ble.toString())) + " " +
                LanguageText.text(
                    "report.env.counts",
                    mapOf(
                        "aps" to aps.toString(), "ble" to ble.toString(),
                        "persist" to heard.count { it.kind == RadioKind.WIFI && it.firstSeen <= window.startAt && it.lastSeen >= window.endAt - 60_000 }.toString(),
                        "dist" to Geo.distanceText(pathLengthM(inPath)), "span" to Geo.distanceText(pathSpan),
                    ),
                ),
            ReportChart(bySignature.map { ReportBar(it.key, it.value) }, caption = LanguageText.text("tab.signatures")).takeIf { bySignature.isNotEmpty() },
        )

        // First one hit per attention note of each matched signature, so a radio can yield
        // several. Then alert or watched radios that have no note, carrying their signature names
        // and the observer note instead.
        val extra = heard.flatMap { s ->
            attentionNotes(s, fleets).map { (signature, note) -> ExtraAttentionHit(s.key, signature, label(s, labels), note) }
        } + heard.filter { it.key in alertKeys || it.fleetIds.any { id -> id in watchedFleetIds } }
            .filter { s -> attentionNotes(s, fleets).isEmpty() }
            .map { s -> ExtraAttentionHit(s.key, s.fleetIds.joinToString(", ") { fleetName[it] ?: it }, label(s, labels), notes[s.key].orEmpty()) }
        if (extra.isNotEmpty()) {
            add(LanguageText.text("chrome.extra.attention"), extra.joinToString("\n") { e ->
                "${e.radioLabel} — ${e.signature}" + if (e.note.isNotBlank()) ": ${e.note}" else ""
            })
        }

        // Computed even on a short path, where it is empty; trackingAlert and takeaway read it
        // too.
        val follow = follows(heard, inPath, window, labels, mineKeys)
        add(
            LanguageText.text("ui.moving.label"),
            if (pathSpan < MIN_PATH_M) LanguageText.text("report.gps.short", mapOf("m" to pathSpan.toInt().toString()))
            else follow.joinToString("\n") { it.line }.ifEmpty { LanguageText.text("ui.none.window") },
        )

        // Saved cameras, when there are any, take the place of the tally along the windowed path.
        val tally = if (savedCameras.isNotEmpty()) PathCameras.fromSaved(savedCameras, cameras.plates, cameras.others, inPath.isNotEmpty())
        else PathCameras.tally(inPath, cameras.plates, cameras.others, cameras.near)
        add(
            LanguageText.text("reports.path"),
            if (inPath.isEmpty()) LanguageText.text("ui.gps.tagging.but.window")
            else LanguageText.text("report.overall", mapOf("dist" to Geo.distanceText(pathLengthM(inPath)), "span" to Geo.distanceText(pathSpan), "n" to inPath.size.toString())),
            after = LanguageText.text("ui.cameras.along.path") + "\n" + PathCameras.text(tally),
        )

        // Each kind of mark is filtered to the window and appended kind by kind, so the lines are
        // grouped by kind, not merged in time order.
        val marks = buildList {
            floods.filter { window.contains(it.at) }.forEach { add(FloodBurst.clock(it.at) + " UTC. " + LanguageText.text("ui.flood.label")) }
            gnss.filter { window.contains(it.at) }.forEach { add(it.reportLine()) }
            // trimEnd drops the trailing space left when the last cell fields are blank.
            cells.filter { window.contains(it.at) }.forEach { add(FloodBurst.clock(it.at) + " UTC. ${it.kind} ${it.gen} ${it.plmn} ${it.area} ${it.cell}".trimEnd()) }
            swarms.filter { window.contains(it.at) }.forEach { add(it.reportLine()) }
            battery.filter { window.contains(it.at) }.forEach { add(FloodBurst.clock(it.at) + " UTC. ${LanguageText.text("ui.battery.label")} ${it.kind} ${it.percent}%") }
            droneNear.filter { window.contains(it.at) }.forEach { add(it.reportLine()) }
            quiet.filter { window.contains(it.at) }.forEach { add(it.reportLine()) }
        }
        if (marks.isNotEmpty()) add(LanguageText.text("ui.notes.label"), marks.joinToString("\n"))

        // After the area and stop lines, each radio heard in the window that is remembered at more
        // than one place gets a line with its place count.
        val placeBody = buildString {
            append(LanguageText.text("report.stops.area", mapOf("area" to places.areaLine())))
            places.lines.forEach { append('\n').append(it) }
            val multi = placeRecords.filter { r -> r.places.size > 1 && heard.any { it.key == r.deviceKey } }
            multi.forEach { r -> append('\n').append(r.label.ifBlank { r.deviceKey }).append(": ").append(r.places.size).append(' ').append(LanguageText.text("ui.places.label").lowercase()) }
        }
        add(LanguageText.text("ui.places.label"), placeBody)

        if (trustedLines.isNotEmpty()) {
            add(LanguageText.text("trusted.warnings"), trustedLines.joinToString("\n") { t ->
                "${t.ssid} (${t.label}, ${t.bssid}) ${FloodBurst.clock(t.at)}–${FloodBurst.clock(t.until)} UTC: ${t.reasons.joinToString("; ")}"
            })
        }

        // A capped log ends with a "…" line, so a reader knows it is not complete.
        if (missionLog.isNotEmpty()) {
            add(LanguageText.text("ui.log.label"), missionLog.joinToString("\n") { e ->
                "${e.name.ifBlank { e.mac }}  ${e.mac}  ${e.kind}  ${FloodBurst.clock(e.firstSeen)}–${FloodBurst.clock(e.lastSeen)} UTC  ×${e.hits}"
            } + if (missionLogCapped) "\n…" else "")
        }

        // Signature-matched radios come first, then stronger rssiMax, then MAC as the tie-break.
        // The figure's dots reuse this list.
        val listed = heard.filter { listed(it, settings, alertKeys, mineKeys) }
            .sortedWith(compareByDescending<Sighting> { it.fleetIds.isNotEmpty() }.thenByDescending { it.rssiMax }.thenBy { it.mac })
        add(
            LanguageText.text("ui.radios.label"),
            listed.joinToString("\n") { s ->
                val sig = s.fleetIds.joinToString(", ") { fleetName[it] ?: it }
                buildString {
                    append(label(s, labels)).append("  ").append(s.mac).append("  ").append(s.kind)
                    append("  ").append(LanguageText.text("report.strongest", mapOf("rssi" to s.rssiMax.toString())))
                    if (sig.isNotEmpty()) append("  ").append(sig)
                    if (s.key in mineKeys) append("  ").append(LanguageText.text("ui.marked.mine"))
                    notes[s.key]?.takeIf { it.isNotBlank() }?.let { append("\n  ").append(LanguageText.text("pdf.observer", mapOf("note" to it))) }
                }
            }.ifEmpty { LanguageText.text("ui.none.window") },
        )

        // A figure needs at least two path points. Only listed radios with both coordinates become
        // dots, each carrying its number of extra-attention hits.
        val figure = if (inPath.size >= 2) SitPathPlot.Figure(
            caption = window.sitName?.let { LanguageText.text("pdf.sit.name", mapOf("name" to it)) } ?: window.line(),
            tracks = listOf(SitPathPlot.FigureTrack(LanguageText.text("reports.path"), inPath, false, null, 0xFF1E88E5)),
            dots = listed.filter { it.latitude != null && it.longitude != null }.map { s ->
                SitPathPlot.Dot(
                    id = s.key, lat = s.latitude!!, lon = s.longitude!!, time = FloodBurst.clock(s.lastSeen), night = false, current = false,
                    label = label(s, labels), mac = s.mac, fleetNames = s.fleetIds.map { fleetName[it] ?: it },
                    observerNotes = notes[s.key].orEmpty(), extraAttention = extra.count { it.key == s.key },
                )
            },
            lengthM = pathLengthM(inPath),
            spanM = pathSpan,
            note = LanguageText.text("report.north", mapOf("path" to Geo.distanceText(pathLengthM(inPath)))),
            pilots = emptyList(),
        ) else null

        val meta = buildList {
            add(LanguageText.text("ui.generated.label") to Instant.ofEpochMilli(now).toString())
            add(LanguageText.text("ui.window.label") to window.line())
            window.sitName?.let { add(LanguageText.text("pdf.sit") to it) }
            add(LanguageText.text("ui.radios.label") to heard.size.toString())
            add(LanguageText.text("ui.places.label") to places.areaLine())
        }
        // The alert is raised by any TAIL or WITH_YOU verdict, or by any extra-attention hit, even
        // on a path too short to test.
        return DebriefDoc(
            generatedUtc = Instant.ofEpochMilli(now).toString(),
            windowLine = window.line(),
            meta = meta,
            disclaimer = LanguageText.text("ui.debrief.includes.operator.gps") + " " + LanguageText.text("ui.do.not.share.file"),
            trackingAlert = follow.any { it.verdict != Verdict.PASS_BY } || extra.isNotEmpty(),
            takeaway = takeaway(follow, pathSpan),
            sections = sections,
            extraAttention = extra,
            heading = window.sitName?.let { LanguageText.text("report.heading.sit", mapOf("name" to it)) } ?: LanguageText.text("ui.veltaza.field.debrief"),
            pathFigure = figure,
        )
    }

    /** Along-track length of [path] in metres. */
    fun pathLengthM(path: List<GpsSample>): Double =
        path.zipWithNext { a, b -> Geo.meters(a.lat, a.lon, b.lat, b.lon) }.sum()
}
