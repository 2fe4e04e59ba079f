package app.veltaza.domain

import java.time.Instant

/**
 * Compares two sits: the radios only in this sit, only in the second, and in both, with the
 * radios marked mine, the observer notes, the signatures heard and both paths.
 */
object SitDiff {
    /** Where a radio falls: heard in both sits, only in this one, or only in the second. */
    const val BOTH = 0
    const val ONLY_THIS = 1
    const val ONLY_SECOND = 2

    data class Radio(
        val key: String,
        val mac: String,
        val kind: RadioKind,
        val name: String,
        /** Has a name of its own or a bookmark label. */
        val named: Boolean,
        /** How many extra-attention notes its signatures carry. */
        val extraAttention: Int,
        val payloadUasId: String = "",
        val fleetNames: List<String> = emptyList(),
        val mine: Boolean = false,
        val note: String = "",
        val rssi: Int = Rssi.UNMEASURED,
        val lat: Double? = null,
        val lon: Double? = null,
    ) {
        fun label(): String = name.ifBlank { mac }
    }

    data class Side(
        val name: String,
        val startAt: Long,
        val endAt: Long,
        val radios: List<Radio>,
        val path: List<GpsSample> = emptyList(),
    ) {
        val keys: Set<String> by lazy { radios.mapTo(HashSet()) { it.key } }
    }

    /** One side from the radios a sit (or the last minutes) heard, with the watchlist's names, mine marks and notes. */
    fun side(
        name: String,
        startAt: Long,
        endAt: Long,
        devices: List<Sighting>,
        path: List<GpsSample>,
        fleets: List<Fleet>,
        watchlist: List<WatchTarget>,
    ): Side {
        val labels = RadioBookmarks.labels(watchlist)
        val notes = RadioBookmarks.notes(watchlist)
        val mine = RadioBookmarks.mineKeys(watchlist)
        val fleetName = fleets.associate { it.id to it.name }
        return Side(
            name, startAt, endAt,
            devices.map { s ->
                val label = labels[s.key]?.takeIf { it.isNotBlank() }
                Radio(
                    key = s.key, mac = s.mac, kind = s.kind, name = label ?: s.name,
                    named = label != null || s.name.isNotBlank(),
                    extraAttention = attentionNotes(s, fleets).size,
                    payloadUasId = s.payloadUasId.orEmpty(),
                    fleetNames = s.fleetIds.map { fleetName[it] ?: it },
                    mine = s.key in mine, note = notes[s.key].orEmpty(), rssi = s.rssiMax,
                    lat = s.latitude, lon = s.longitude,
                )
            },
            path,
        )
    }

    /** The id of the sit compared from: the open sit, else the selected saved one; null for the last minutes. */
    fun thisSavedId(open: SitSummary?, selectedId: String?): String? = open?.id ?: selectedId

    /** The saved sits that can be the second sit: all but this one, newest first as given. */
    fun secondSitChoices(closed: List<SitSummary>, thisId: String?): List<SitSummary> = closed.filter { it.id != thisId }

    /** The second sit chosen when none is: the newest other saved sit. */
    fun defaultSecondSitId(closed: List<SitSummary>, thisId: String?): String? = secondSitChoices(closed, thisId).firstOrNull()?.id

    fun where(thisSit: Side, second: Side, key: String): Int = when {
        key in thisSit.keys && key in second.keys -> BOTH
        key in thisSit.keys -> ONLY_THIS
        else -> ONLY_SECOND
    }

    fun markedMineSectionWhere(thisSit: Side, second: Side, key: String): Int = where(thisSit, second, key)

    fun observerNotesSectionWhere(thisSit: Side, second: Side, key: String): Int = where(thisSit, second, key)

    private fun listOrder(): Comparator<Radio> =
        SitDiffListBodyThenByMac(SitDiffListBodyThenByKind(SitDiffListBodyThenByDescendingNamed(SitDiffListBodyCompareByDescending())))

    private fun bothOrder(): Comparator<Pair<String, Radio>> =
        SitDiffBothBodyThenByMac(SitDiffBothBodyThenByKind(SitDiffBothBodyThenByDescendingNamed(SitDiffBothBodyCompareByDescending())))

    private fun line(r: Radio): String = buildString {
        append(r.label()).append("  ").append(r.mac).append("  ").append(r.kind)
        if (r.fleetNames.isNotEmpty()) append("  ").append(r.fleetNames.joinToString(", "))
        if (r.extraAttention > 0) append("  ").append(LanguageText.text("chrome.extra.attention"))
    }

    private fun whereName(thisSit: Side, second: Side, where: Int): String = when (where) {
        BOTH -> LanguageText.text("ui.both.label")
        ONLY_THIS -> thisSit.name
        else -> second.name
    }

    /** Radios only in [a], not in [b]. */
    fun only(a: Side, b: Side): List<Radio> = a.radios.filter { it.key !in b.keys }.sortedWith(listOrder())

    /** Radios in both, each with the second sit's reading beside this one's. */
    fun both(thisSit: Side, second: Side): List<Pair<String, Radio>> {
        val other = second.radios.associateBy { it.key }
        return thisSit.radios.mapNotNull { r -> other[r.key]?.let { o -> "${line(r)}  (${r.rssi} / ${o.rssi} dBm)" to r } }.sortedWith(bothOrder())
    }

    /** Signature name to how many radios of it each side heard, most heard first. */
    fun signatureCounts(thisSit: Side, second: Side): List<Triple<String, Int, Int>> {
        val total = HashMap<String, Int>()
        (thisSit.radios + second.radios).forEach { r -> r.fleetNames.forEach { total[it] = (total[it] ?: 0) + 1 } }
        val order = SitDiffRadioSignatureChartThenByKey(SitDiffRadioSignatureChartCompareByDescending<MutableMap.MutableEntry<String, Int>>())
        return total.entries.sortedWith(order).map { e ->
            Triple(e.key, thisSit.radios.count { e.key in it.fleetNames }, second.radios.count { e.key in it.fleetNames })
        }
    }

    /**
     * The compare document. With [uniqueOnly] the both list keeps only named radios, radios with
     * extra attention and radios of a signature in [rangeNames]; the rest are counted.
     */
    fun document(
        thisSit: Side,
        second: Side,
        rangeNames: Set<String>,
        uniqueOnly: Boolean,
        onProgress: (Float) -> Unit = {},
    ): DebriefDoc {
        val sections = ArrayList<DebriefSection>()
        fun add(title: String, body: String, chart: ReportChart? = null, after: String = "") {
            sections.add(DebriefSection(sections.size + 1, title, body, chart, after))
        }
        val onlyThis = only(thisSit, second)
        onProgress(0.2f)
        val onlySecond = only(second, thisSit)
        onProgress(0.4f)
        val both = both(thisSit, second)
        val shownBoth = if (uniqueOnly) both.filter { (_, r) -> r.named || r.extraAttention > 0 || r.fleetNames.any { it in rangeNames } } else both
        onProgress(0.6f)
        add(thisSit.name, onlyThis.joinToString("\n") { line(it) }.ifEmpty { LanguageText.text("ui.none.window") })
        add(second.name, onlySecond.joinToString("\n") { line(it) }.ifEmpty { LanguageText.text("ui.none.window") })
        add(
            LanguageText.text("ui.both.label"),
            shownBoth.joinToString("\n") { it.first }.ifEmpty { LanguageText.text("ui.none.window") },
            after = if (shownBoth.size < both.size) "+${both.size - shownBoth.size} ${LanguageText.text("ui.radios.label").lowercase()}" else "",
        )
        val all = (thisSit.radios + second.radios).distinctBy { it.key }
        val mine = all.filter { it.mine }.sortedWith(SitDiffMarkedMineSectionThenByMac(SitDiffMarkedMineSectionCompareBy(thisSit, second)))
        if (mine.isNotEmpty()) {
            add(LanguageText.text("ui.marked.mine"), mine.joinToString("\n") { "${whereName(thisSit, second, where(thisSit, second, it.key))}: ${line(it)}" })
        }
        val noted = all.filter { it.note.isNotBlank() }.map { it to it.note }
            .sortedWith(SitDiffObserverNotesSectionThenByMac(SitDiffObserverNotesSectionCompareBy(thisSit, second)))
        if (noted.isNotEmpty()) {
            add(LanguageText.text("ui.observer.notes"), noted.joinToString("\n") { (r, note) ->
                "${whereName(thisSit, second, where(thisSit, second, r.key))}: ${r.label()} ${r.mac} — $note"
            })
        }
        val counts = signatureCounts(thisSit, second)
        if (counts.isNotEmpty()) {
            add(
                LanguageText.text("tab.signatures"), "",
                ReportChart(counts.map { (name, a, b) -> ReportBar(name, a + b, "${thisSit.name} $a · ${second.name} $b") }),
            )
        }
        onProgress(0.8f)
        val figures = listOf(thisSit, second).filter { it.path.size >= 2 }.map { side -> figure(side) }
        onProgress(1f)
        val meta = listOf(
            LanguageText.text("ui.generated.label") to Instant.now().toString(),
            LanguageText.text("pdf.sit") to "${thisSit.name} (${thisSit.radios.size})",
            LanguageText.text("ui.second.sit") to "${second.name} (${second.radios.size})",
            LanguageText.text("ui.both.label") to both.size.toString(),
        )
        return DebriefDoc(
            generatedUtc = Instant.now().toString(),
            windowLine = "${thisSit.name} ↔ ${second.name}",
            meta = meta,
            disclaimer = LanguageText.text("ui.do.not.share.file"),
            trackingAlert = both.any { it.second.extraAttention > 0 },
            takeaway = "${thisSit.name} ${onlyThis.size} · ${second.name} ${onlySecond.size} · ${LanguageText.text("ui.both.label")} ${both.size}",
            sections = sections,
            heading = LanguageText.text("ui.veltaza.sit.compare"),
            pdfKicker = LanguageText.text("ui.sit.compare").uppercase(),
            pdfTitle = LanguageText.text("ui.sit.compare.2"),
            pathFigure = figures.firstOrNull(),
            extraFigures = figures.drop(1),
        )
    }

    /** A side's path with its placed radios as dots, by label. */
    fun figure(side: Side): SitPathPlot.Figure = SitPathPlot.Figure(
        caption = LanguageText.text("pdf.sit.name", mapOf("name" to side.name)),
        tracks = listOf(SitPathPlot.FigureTrack(side.name, side.path, false, null, 0xFF1E88E5)),
        dots = side.radios.filter { it.lat != null && it.lon != null }.map { r ->
            SitPathPlot.Dot(
                id = r.key, lat = r.lat!!, lon = r.lon!!, time = "", night = false, current = false,
                label = r.label(), mac = r.mac, fleetNames = r.fleetNames, observerNotes = r.note, extraAttention = r.extraAttention,
            )
        }.sortedWith(SitDiffPathFigureSortedByLabel()),
        lengthM = DebriefReport.pathLengthM(side.path),
        spanM = Geo.spanM(side.path),
        note = LanguageText.text("report.north", mapOf("path" to Geo.distanceText(DebriefReport.pathLengthM(side.path)))),
        pilots = emptyList(),
    )
}
