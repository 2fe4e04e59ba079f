/*
 * Keeps a per-aircraft history of sightings. hearOf reduces a Sighting to a Hear, and note turns
 * that Hear into a one-point Pass, adds it to the Record, merges passes that are closer together
 * than QUIET_MS, and prunes by WINDOW_MS and MAX_PASSES. live summarizes a Record for display: how
 * many distinct days, how many passes, and when the previous pass ended. pictures groups passes
 * whose trails come within 2 km of each other, and each group becomes one map model. Emergencies
 * travel with passes: an open one absorbs later alerts until a cancel hearing closes it during a
 * merge.
 */
package app.veltaza.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable

object AircraftHistory {
    const val FORMAT = "veltaza-aircraft"
    /**
     * prunePasses drops any pass whose end is older than now minus this window.
     */
    const val WINDOW_MS = 14L * 86_400_000L
    /**
     * Two uses: a gap shorter than this merges passes in coalesce, and live still treats a pass as
     * current until this long after its end.
     */
    const val QUIET_MS = 20L * 60_000L
    /**
     * Applied both in prunePasses and again after coalescing in note.
     */
    const val MAX_PASSES = 48
    const val MAX_RECORDS = 80
    const val MAX_ID = 80
    const val MAX_LABEL = 64
    const val DAY_MS = 86_400_000L

    /**
     * Times are epoch milliseconds. A pass built from a single hearing has start equal to end, and
     * merges widen the span.
     */
    @Serializable
    data class Pass(
        val start: Long,
        val end: Long,
        val lat: Double? = null,
        val lon: Double? = null,
        val hasPosition: Boolean = false,
        val opKind: Int? = null,
        val ble: Boolean = false,
        val wifi: Boolean = false,
        val fixes: List<PayloadFix> = emptyList(),
        val pilotLat: Double? = null,
        val pilotLon: Double? = null,
        val emergencies: List<Emergency> = emptyList(),
        // El dispositivo dijo que la emergencia termino; cierra la abierta al unir pases.
        val clearEmergency: Boolean = false,
    )

    /**
     * open means the emergency is still running; while it stays open, joinEmergencies folds later
     * emergencies into it.
     */
    @Serializable
    data class Emergency(
        val start: Long,
        val end: Long,
        val lat: Double? = null,
        val lon: Double? = null,
        val text: String = "",
        val open: Boolean = false,
    )

    /**
     * After note, passes are sorted by start and hold no gaps shorter than QUIET_MS.
     */
    @Serializable
    data class Record(
        val id: String,
        val passes: List<Pass> = emptyList(),
        val label: String = "",
        val selfId: String = "",
    )

    // Un avistamiento reducido a lo que la historia recuerda.
    data class Hear(
        val id: String,
        val at: Long,
        val lat: Double? = null,
        val lon: Double? = null,
        val hasPosition: Boolean = false,
        val opKind: Int? = null,
        val ble: Boolean = false,
        val wifi: Boolean = false,
        val label: String = "",
        val selfId: String = "",
        val fix: PayloadFix? = null,
        val pilotLat: Double? = null,
        val pilotLon: Double? = null,
        // Tres voces del bloque de emergencia: alerta (true), cancelacion (false) y silencio (null).
        val emergency: Boolean? = null,
        val emergencyText: String = "",
    )

    /**
     * days counts distinct local dates of pass starts, and times is the number of passes kept.
     */
    data class Live(
        val days: Int,
        val times: Int,
        val earlier: Earlier?,
    )

    /**
     * passes holds indexes into the Record's pass list, in ascending order.
     */
    data class MapPicture(
        val passes: List<Int>,
        val model: SitPathPlot.Model,
    )

    /**
     * Says how far the previous pass ended from the current one: same day or later (Clock), the
     * calendar day before (Yesterday), or older (Date).
     */
    sealed class Earlier {
        data class Clock(val at: Long) : Earlier()
        data object Yesterday : Earlier()
        data class Date(val at: Long) : Earlier()
    }

    /**
     * Trims the id. A blank id, a null id, or one longer than MAX_ID gives null, while "  AB1 "
     * gives "AB1".
     */
    fun idOf(id: String?): String? {
        val clean = id?.trim().orEmpty()
        return clean.takeIf { it.isNotEmpty() && it.length <= MAX_ID }
    }

    fun accept(device: Sighting): String? = idOf(device.payloadUasId)

    /**
     * Returns null when the payload id is rejected. Each coordinate pair is kept only when
     * validCoord accepts it, and the trail fix is built from payloadLat/payloadLon.
     */
    fun hearOf(device: Sighting, now: Long): Hear? {
        val id = accept(device) ?: return null
        val toned = PayloadLocation.validCoord(device.latitude, device.longitude)
        val op = PayloadLocation.validCoord(device.payloadOpLat, device.payloadOpLon)
        val pilot = PayloadLocation.validCoord(device.payloadLat, device.payloadLon)
        val text = device.payloadEmergencyText
        // Status 3 or any emergency text counts as an alert.
        val stopped = device.payloadStatus == 3 || text != null
        return Hear(
            id = id,
            at = now,
            lat = device.latitude.takeIf { toned }, lon = device.longitude.takeIf { toned },
            hasPosition = pilot,
            opKind = device.payloadOpKind.takeIf { op },
            ble = device.kind == RadioKind.BLE,
            wifi = device.kind == RadioKind.WIFI,
            label = clip(device.payloadAircraft),
            selfId = clip(device.payloadSelfId),
            fix = if (pilot) PayloadFix(
                now, device.payloadLat!!, device.payloadLon!!,
                device.payloadAlt, device.payloadHeading,
                device.payloadSpeed, stopped,
            ) else null,
            pilotLat = device.payloadOpLat.takeIf { op }, pilotLon = device.payloadOpLon.takeIf { op },
            emergency = when {
                // Three results: true for an alert, false when a status is present without an
                // alert (for example status 2 with no text), and null when there is neither a
                // status nor text. false later closes an open emergency.
                stopped -> true
                device.payloadStatus != null -> false
                else -> null
            },
            emergencyText = text?.let(::clip).orEmpty(),
        )
    }

    /**
     * Negative spans give 0, and division floors, so 150 000 ms gives 2.
     */
    fun lengthMinutes(start: Long, end: Long): Int =
        ((end - start).coerceAtLeast(0L) / 60_000L).toInt()

    /**
     * Uses union-find over the passes that have fixes. Any pair within 2 km is joined, so grouping
     * is transitive: A near B and B near C puts all three together even if A is far from C.
     */
    fun pictures(passes: List<Pass>): List<MapPicture> {
        val placed = passes.indices.filter { passes[it].fixes.isNotEmpty() }
        if (placed.isEmpty()) return emptyList()
        val parent = IntArray(placed.size) { it }
        fun find(i: Int): Int {
            var x = i
            // Path halving keeps later lookups short.
            while (parent[x] != x) { parent[x] = parent[parent[x]]; x = parent[x] }
            return x
        }
        for (a in placed.indices) for (b in a + 1 until placed.size)
            // Hangs b's root under a's root. Every pair is checked, so the cost grows with the
            // square of the passes times the fix pairs.
            if (near(passes[placed[a]], passes[placed[b]])) find(b).let { rb -> if (find(a) != rb) parent[rb] = find(a) }
        // Groups share a root, and pictures are ordered so that the group with the newest pass
        // start comes first.
        return placed.indices.groupBy { find(it) }.values.map { group ->
            val list = group.map { placed[it] }.sorted()
            MapPicture(list, pictureModel(passes, list))
        }.sortedByDescending { picture -> picture.passes.maxOf { passes[it].start } }
    }

    // Color segun el orden del pase entre los que tienen fixes.
    fun colorAt(passes: List<Pass>, i: Int): Long {
        // Returns 0 for an index out of range or a pass without fixes.
        if (i !in passes.indices || passes[i].fixes.isEmpty()) return 0L
        var drawn = -1
        // drawn ends as the rank of pass i among the passes with fixes. With fixes on passes 0, 2
        // and 3, i = 3 gives rank 2. The return inside forEach leaves colorAt itself.
        passes.indices.forEach { k -> if (passes[k].fixes.isNotEmpty()) drawn++ ; if (k == i) return PlaceReport.colorAt(drawn) }
        return 0L
    }

    /**
     * Old passes are pruned before the new point is added and merged, so expired passes can't
     * swallow it. A non-blank new label or selfId replaces the stored one; a blank one keeps the
     * previous value.
     */
    fun note(record: Record?, hear: Hear, now: Long): Record? =
        prune(
            Record(
                id = hear.id,
                passes = coalesce(prunePasses(record?.passes.orEmpty(), now) + point(hear)).takeLast(MAX_PASSES),
                label = hear.label.ifBlank { record?.label.orEmpty() },
                selfId = hear.selfId.ifBlank { record?.selfId.orEmpty() },
            ),
            now,
        )

    /**
     * Returns null when no pass survives, which signals that the record can be dropped.
     */
    fun prune(record: Record?, now: Long): Record? {
        record ?: return null
        val passes = prunePasses(record.passes, now)
        return if (passes.isEmpty()) null else record.copy(passes = passes)
    }

    fun live(record: Record, now: Long, cutoff: Long, zone: ZoneId): Live? {
        // cutoff, not now, anchors the 14-day window here.
        val trimmed = prune(record, cutoff) ?: return null
        val passes = trimmed.passes
        if (passes.isEmpty()) return null
        val days = passes.map { localDate(it.start, zone).toEpochDay() }.distinct().count()
        // Picks the last pass whose span plus QUIET_MS contains now, and falls back to the newest
        // pass.
        val current = passes.withIndex().lastOrNull { (_, pass) ->
            now in pass.start..pass.end + QUIET_MS
        }?.index ?: passes.lastIndex
        // When the current pass is the first one, earlier is null.
        val previous = passes.getOrNull(current - 1)
        return Live(
            days = days,
            times = passes.size,
            earlier = previous?.let { earlier(it.end, passes[current].start, zone) },
        )
    }

    /**
     * Compares calendar dates in zone, not elapsed time. 23:50 and 00:10 the next day give
     * Yesterday even though only 20 minutes passed.
     */
    fun earlier(at: Long, second: Long, zone: ZoneId): Earlier {
        val a = localDate(at, zone)
        val days = ChronoUnit.DAYS.between(a, localDate(second, zone))
        return when {
            days <= 0L -> Earlier.Clock(at)
            days == 1L -> Earlier.Yesterday
            else -> Earlier.Date(at)
        }
    }

    fun localDate(millis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    /**
     * Keeps passes ending inside the window, then the last MAX_PASSES in list order.
     */
    private fun prunePasses(passes: List<Pass>, now: Long): List<Pass> {
        val start = now - WINDOW_MS
        return passes
            .filter { it.end >= start }
            .takeLast(MAX_PASSES)
    }

    private fun point(hear: Hear): Pass {
        // clear is true only for an alert hearing. The fix is then flagged, and the pass opens an
        // emergency at the fix position.
        val clear = hear.emergency == true
        val fix = hear.fix?.let { if (clear) it.copy(emergency = true) else it }
        // An explicit cancel (emergency == false) sets clearEmergency, while null leaves both
        // emergency fields empty.
        return Pass(
            start = hear.at,
            end = hear.at,
            lat = hear.lat,
            lon = hear.lon,
            hasPosition = hear.hasPosition,
            opKind = hear.opKind,
            ble = hear.ble,
            wifi = hear.wifi,
            fixes = fix?.let { AircraftTrail.append(emptyList(), it) }.orEmpty(),
            pilotLat = hear.pilotLat,
            pilotLon = hear.pilotLon,
            emergencies = if (clear) listOf(
                Emergency(
                    start = hear.at,
                    end = hear.at,
                    lat = fix?.lat,
                    lon = fix?.lon,
                    text = clip(hear.emergencyText),
                    open = true,
                ),
            ) else emptyList(),
            clearEmergency = hear.emergency == false,
        )
    }

    /**
     * Fixes are first tagged by their own flag or by a timestamp inside any emergency's span. The
     * linked set avoids duplicate indexes, and the result is ascending.
     */
    fun emergencyIndexes(pass: Pass): List<Int> {
        if (pass.fixes.isEmpty()) return emptyList()
        val indexes = linkedSetOf<Int>()
        pass.fixes.forEachIndexed { index, fix ->
            val tagged = fix.emergency || pass.emergencies.any { it.start <= fix.at && fix.at <= it.end }
            if (tagged) indexes += index
        }
        pass.emergencies.forEach { emergency ->
            val lat = emergency.lat ?: return@forEach
            val lon = emergency.lon ?: return@forEach
            // Skips the emergency when a tagged fix already lies within 8 m of it. Otherwise the
            // nearest fix is tagged, but only if it is within 8 m.
            if (indexes.any { Geo.meters(pass.fixes[it].lat, pass.fixes[it].lon, lat, lon) <= 8.0 }) return@forEach
            var best = -1
            var distance = Double.MAX_VALUE
            pass.fixes.forEachIndexed { index, fix ->
                val meters = Geo.meters(fix.lat, fix.lon, lat, lon)
                if (meters < distance) {
                    distance = meters
                    best = index
                }
            }
            if (best >= 0 && distance <= 8.0) indexes += best
        }
        return indexes.sorted()
    }

    // Dos avistamientos a menos de 20 minutos fueron un solo vuelo.
    private fun coalesce(passes: List<Pass>): List<Pass> {
        if (passes.isEmpty()) return passes
        val sorted = passes.sortedBy { it.start }
        val out = ArrayList<Pass>(sorted.size)
        var current = sorted[0]
        for (i in 1 until sorted.size) {
            val next = sorted[i]
            if (next.start - current.end < QUIET_MS) current = merge(current, next)
            else { out += current.zeroRuns(); current = next }
        }
        out += current.zeroRuns()
        return out
    }

    // Al guardar el pase se olvida la senal de cancelacion.
    private fun Pass.zeroRuns(): Pass =
        if (clearEmergency) copy(clearEmergency = false) else this

    /**
     * b's values win for position and opKind. Flags are ORed. b's fixes are appended onto a's
     * trail. The pilot pair is taken from b only when both of b's coordinates exist, so lat and
     * lon never mix sources.
     */
    private fun merge(a: Pass, b: Pass): Pass = Pass(
        start = minOf(a.start, b.start),
        end = maxOf(a.end, b.end),
        lat = b.lat ?: a.lat, lon = b.lon ?: a.lon,
        hasPosition = a.hasPosition || b.hasPosition,
        opKind = b.opKind ?: a.opKind,
        ble = a.ble || b.ble, wifi = a.wifi || b.wifi,
        fixes = b.fixes.fold(a.fixes) { fixes, fix -> AircraftTrail.append(fixes, fix) },
        pilotLat = if (b.pilotLat != null && b.pilotLon != null) b.pilotLat else a.pilotLat,
        pilotLon = if (b.pilotLat != null && b.pilotLon != null) b.pilotLon else a.pilotLon,
        emergencies = joinEmergencies(a.emergencies, b.emergencies, b.clearEmergency),
    )

    // Una emergencia abierta absorbe las siguientes; solo se guardan las ultimas 16.
    private fun joinEmergencies(a: List<Emergency>, b: List<Emergency>, clear: Boolean): List<Emergency> {
        val out = ArrayList<Emergency>(a.size + b.size)
        out.addAll(a)
        if (clear) out.lastOrNull()?.takeIf { it.open }?.let { out[out.lastIndex] = it.copy(open = false) }
        b.forEach { next ->
            val current = out.lastOrNull()
            if (current?.open == true) {
                out[out.lastIndex] = current.copy(end = maxOf(current.end, next.end), lat = current.lat ?: next.lat, lon = current.lon ?: next.lon, text = next.text.ifBlank { current.text }, open = true)
            } else out += next
        }
        // Keeps the 16 newest.
        return if (out.size <= 16) out else out.takeLast(16)
    }

    /**
     * True when any fix of one pass lies within 2000 m of any fix of the other.
     */
    private fun near(a: Pass, b: Pass): Boolean =
        a.fixes.any { p -> b.fixes.any { q -> Geo.meters(p.lat, p.lon, q.lat, q.lon) <= 2000.0 } }

    // Un mapa con los pases dados: trazos, marcas del piloto y medidas.
    private fun pictureModel(passes: List<Pass>, indexes: List<Int>): SitPathPlot.Model {
        // Colors come from colorAt over the whole pass list, so a pass keeps the same color in
        // every picture.
        val figures = indexes.map { index ->
            val pass = passes[index]
            SitPathPlot.FigureTrack(
                name = "",
                samples = AircraftTrail.samples(pass.fixes),
                closed = true,
                heading = pass.fixes.lastOrNull()?.heading,
                color = colorAt(passes, index),
                emergencies = emergencyIndexes(pass),
            )
        }
        // Length is the sum of the trail lengths, and the span covers the samples of all tracks.
        val marks = indexes.mapNotNull { pilotMark(passes[it]) }
        val samples = figures.flatMap { it.samples }
        val length = indexes.sumOf { AircraftTrail.lengthM(passes[it].fixes) }
        return AircraftTrail.cardModel(SitPathPlot.Figure("", figures, emptyList(), length, Geo.spanM(samples), "", marks))
    }

    /**
     * Needs both operator coordinates, a valid pair, and at least one fix within 2 km; otherwise
     * there is no mark.
     */
    private fun pilotMark(pass: Pass): SitPathPlot.Mark? {
        val lat = pass.pilotLat ?: return null
        val lon = pass.pilotLon ?: return null
        if (!PayloadLocation.validCoord(lat, lon)) return null
        if (pass.fixes.none { Geo.meters(it.lat, it.lon, lat, lon) <= 2000.0 }) return null
        return SitPathPlot.Mark(lat, lon, OperatorLoc.label(pass.opKind))
    }

    /**
     * Trims the text, turns null or blank into "", and cuts the rest to MAX_LABEL characters.
     */
    private fun clip(text: String?): String =
        text?.trim().orEmpty().takeIf { it.isNotEmpty() }?.take(MAX_LABEL).orEmpty()
}
