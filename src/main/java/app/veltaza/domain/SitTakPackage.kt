package app.veltaza.domain

import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Sightings, drone tracks and the operator's path packed as an ATAK mission
 * package zip: one CoT entry per marker, plus a KML overlay for the tracks
 * when there are any.
 */
object SitTakPackage {
    /** Ten 365-day years, used as the stale offset of every entry. */
    const val STALE_MS: Long = 315_360_000_000L

    /** Fixed uid of the operator's path route. */
    private const val PATH_UID = "VELTAZA-PATH"
    private const val SELF_REMARKS = "This phone. End of the recorded path."

    /** Stroke colour (ARGB cyan) of the operator's path. */
    private const val CYAN_STROKE = -0xFF0001

    /** Stroke colour (ARGB yellow) of a drone's track. */
    private const val YELLOW_STROKE = -0x100

    data class Item(val uid: String, val name: String, val xml: String)
    data class Packed(val items: List<Item>, val tracksKml: String?)

    /**
     * Every row [SitExport.rows] keeps, plus the operator's own position and
     * path, as CoT items for [zip] and a KML of tracks. Null when nothing is
     * left to pack.
     */
    fun pack(devices: List<Sighting>, radios: LogExportRadios, path: List<GpsSample>,
        gnss: List<GnssMark>, fleets: List<Fleet>, watchlist: List<WatchTarget>,
        nowMs: Long, tag: String, callsign: String,
        pick: ExportPick = ExportPick.ALL): Packed? {
        val reporter = TakInstall.callsign(callsign, tag)
        val rows = SitExport.rows(devices, radios, pick, fleets)
        /**
         * Every entry goes stale ten years after nowMs.
         */
        val stale = nowMs + STALE_MS
        val items = ArrayList<Item>()
        val seen = HashSet<String>()
        val path2 = ArrayList<Pair<Double, Double>>()
        for (s in path) {
            if (PayloadLocation.validCoord(s.lat, s.lon)) path2.add(s.lat to s.lon)
        }

        // Own position first, then the recorded path as a route.
        if (path.isNotEmpty()) {
            val last = path.last()
            // Only the final sample is checked; if it is invalid there is no own-position pin,
            // even when earlier samples are valid.
            if (PayloadLocation.validCoord(last.lat, last.lon)) {
                add(seen, items, CotEvent.selfUid(tag), reporter,
                    CotEvent.render(CotEvent.selfUid(tag),
                        TakFace(reporter, SELF_REMARKS, "a-f-G-U-C", "Cyan"),
                        last.lat, last.lon, nowMs, 0L, stale = stale, at = last.at))
            }
        }
        /**
         * A route needs at least two valid points. Its time is still the last sample's, valid or
         * not.
         */
        if (path2.size >= 2) add(seen, items, PATH_UID, "Operator path",
            CotEvent.routeXml(PATH_UID, "Operator path", path2, "Cyan", CYAN_STROKE,
                nowMs, stale = stale, at = path.last().at))

        // KML tracks: the operator path and each advertised drone trail,
        // labelled by callsign.
        val flown = ArrayList<Pair<String, List<Pair<Double, Double>>>>()
        /**
         * The operator path, when present, is the first placemark in the KML.
         */
        if (path2.size >= 2) flown.add("Operator path" to path2)

        for (d in rows) {
            // Where the row was heard, marked " (here)".
            SitExport.hearPoint(d)?.let { p ->
                if (PayloadLocation.validCoord(p.lat, p.lon)) {
                    val hereUid = CotEvent.hereUid(d, tag)
                    val hf = CotEvent.face(d, fleets, watchlist, false, tag,
                        via = TakInstall.viaLine(hereUid, tag, reporter))
                    // Keeps the marked callsign within 32 characters: a longer one is cut to 25
                    // before " (here)" (7) is appended. A callsign already ending in " (here)" is
                    // left as is.
                    val marked = if (hf.callsign.endsWith(" (here)")) hf.callsign
                        else hf.callsign.take(32 - " (here)".length) + " (here)"
                    // Remarks that open with the callsign open with the marked one instead.
                    val markedRemarks = if (hf.remarks.startsWith(hf.callsign))
                        // For example, callsign "Drone 1" and remarks "Drone 1 seen" give "Drone 1
                        // (here) seen".
                        marked + hf.remarks.removePrefix(hf.callsign) else hf.remarks
                    val item = hf.copy(callsign = marked, remarks = markedRemarks,
                        ce = 9_999_999.0)
                    add(seen, items, hereUid, item.callsign,
                        CotEvent.render(hereUid, item, p.lat, p.lon, nowMs, 0L, stale = stale, at = p.at))
                }
            }
            // Advertised payload position, its trail and the pilot pin.
            if (TakPublish.advertisedPin(d)) {
                val uid = CotEvent.uid(d, tag)
                val face = CotEvent.face(d, fleets, watchlist, true, tag,
                    via = TakInstall.viaLine(uid, tag, reporter))
                val lat = d.payloadLat!!
                val lon = d.payloadLon!!
                // The last trail point's time, or the last sighting when the trail is empty.
                val fixAt = d.payloadTrail.lastOrNull()?.at ?: d.lastSeen
                add(seen, items, uid, face.callsign,
                    CotEvent.render(uid, face, lat, lon, nowMs, 0L, stale = stale, at = fixAt))
                val trail = trailPoints(d)
                if (trail.size >= 2) {
                    flown.add(face.callsign to trail)
                    // The trail also goes in as its own CoT route.
                    val trackUid = "VELTAZA-TRACK-" + uid.removePrefix("VELTAZA-")
                    val trackName = (face.callsign + " track").take(32)
                    add(seen, items, trackUid, trackName,
                        CotEvent.routeXml(trackUid, trackName, trail, face.group,
                            YELLOW_STROKE, nowMs, stale = stale, at = fixAt))
                }
                TakPublish.pilotPin(d)?.let { ll ->
                    val pu = CotEvent.pilotUid(d, tag)
                    val pf = CotEvent.face(d, fleets, watchlist, true, tag, direct = true,
                        via = TakInstall.viaLine(pu, tag, reporter))
                    // Stamped with the last sighting, not the fix.
                    add(seen, items, pu, pf.callsign,
                        CotEvent.render(pu, pf, ll.first.toDouble(), ll.second.toDouble(),
                            nowMs, 0L, stale = stale, at = d.lastSeen))
                }
            }
        }

        // GNSS interference pins, placed where the phone was on the path.
        if (path.isNotEmpty()) {
            val marker = "Where this phone was. Not the source."
            SitPathPlot.gnssPins(gnss, path).forEach { p ->
                val mark = gnss.firstOrNull { it.at == p.at && it.kind == p.kind }
                // The cap of 800 applies after the marker is appended, so a long report line can
                // cut the marker off.
                val remarks = ((mark?.reportLine() ?: p.title()) + "\n" + marker).take(800)
                // The uid comes from time and kind alone, so a second pin with the same pair is
                // dropped by add.
                val uid = TakInstall.gnssUid(tag, "${p.at}-${p.kind}")
                add(seen, items, uid, "Possible GNSS interference",
                    CotEvent.gnssPinXml(uid, p.lat, p.lon, nowMs, 0L, stale = stale,
                        remarks = remarks, capturedAt = p.at))
            }
        }

        val tracks = tracksKml(flown)
        /**
         * Null only when there are no CoT items and no track has two valid points.
         */
        if (items.isEmpty() && tracks == null) return null
        return Packed(items, tracks)
    }

    private fun add(seen: HashSet<String>, items: ArrayList<Item>, uid: String,
        name: String, xml: String) {
        // The first item added under a uid wins and later ones are dropped, so the add order sets
        // precedence: own position, then the path, then each row's markers, then GNSS pins.
        if (!seen.add(uid)) return
        // Names are capped at 80 characters; a blank name falls back to the uid.
        items.add(Item(uid, name.take(80).ifBlank { uid }, xml))
    }

    private fun trailPoints(sighting: Sighting): List<Pair<Double, Double>> {
        val points = ArrayList<Pair<Double, Double>>()
        for (t in sighting.payloadTrail) {
            if (PayloadLocation.validCoord(t.lat, t.lon)) points.add(t.lat to t.lon)
        }
        return points
    }

    private fun tracksKml(tracks: List<Pair<String, List<Pair<Double, Double>>>>): String? {
        if (tracks.isEmpty()) return null
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n")
        sb.append("  <name>Veltaza sit tracks</name>\n")
        tracks.forEach { (name, pts) ->
            sb.append("  <Placemark>\n")
            sb.append("    <name>").append(CotEvent.xmlEscape(name)).append("</name>\n")
            sb.append("    <LineString><coordinates>")
            // KML wants longitude before latitude, while the pairs hold (lat, lon): (51.5, -0.1)
            // is written "-0.100000,51.500000".
            sb.append(pts.joinToString(" ") { coord(it.second) + "," + coord(it.first) })
            sb.append("</coordinates></LineString>\n")
            sb.append("  </Placemark>\n")
        }
        sb.append("</Document></kml>\n")
        return sb.toString()
    }

    /**
     * Locale.US keeps the decimal point a dot whatever the device locale, which a comma would
     * break inside the coordinate list.
     */
    private fun coord(v: Double): String = "%.6f".format(Locale.US, v)

    /**
     * Build the package zip: one <name>.cot per item, the KML overlay when
     * present, and a manifest that lists every entry. [packageUid] is the
     * manifest uid and, trimmed, the folder of every entry.
     */
    fun zip(packed: Packed, packageUid: String, packageName: String, nowMs: Long): ByteArray {
        // A blank or whitespace-only packageUid falls back to "veltaza" as the folder, while
        // the manifest keeps the untrimmed value.
        val root = packageUid.trim().ifBlank { "veltaza" }
        // entries in zipEntry order.
        val entries = ArrayList<Pair<String, ByteArray>>()
        packed.tracksKml?.let { entries.add("$root/tracks.kml" to it.toByteArray(Charsets.UTF_8)) }
        packed.items.forEach { item ->
            val stem = item.uid.filter { it.isLetterOrDigit() || it == '-' || it == '_' || it == '.' }
                .ifBlank { "marker" }
            entries.add("$root/$stem.cot" to item.xml.toByteArray(Charsets.UTF_8))
        }

        val manifest = manifest(packageUid, packageName, entries.map { it.first to it.second })
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            put(zip, "MANIFEST/manifest.xml", manifest.toByteArray(Charsets.UTF_8), nowMs)
            entries.forEach { (name, data) -> put(zip, name, data, nowMs) }
        }
        return bytes.toByteArray()
    }

    private fun manifest(uid: String, name: String, entries: List<Pair<String, ByteArray>>): String {
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        sb.append("<MissionPackageManifest version=\"2\">\n")
        sb.append("  <Configuration>\n")
        sb.append("    <Parameter name=\"uid\" value=\"").append(CotEvent.xmlEscape(uid)).append("\"/>\n")
        sb.append("    <Parameter name=\"name\" value=\"").append(CotEvent.xmlEscape(name)).append("\"/>\n")
        sb.append("  </Configuration>\n")
        sb.append("  <Contents>\n")
        entries.forEach { (zipEntry, _) ->
            val entryName = zipEntry.substringAfterLast('/')
            sb.append("    <Content ignore=\"false\" zipEntry=\"").append(CotEvent.xmlEscape(zipEntry)).append("\">\n")
            sb.append("      <Parameter name=\"uid\" value=\"").append(CotEvent.xmlEscape(entryName)).append("\"/>\n")
            sb.append("      <Parameter name=\"name\" value=\"").append(CotEvent.xmlEscape(entryName)).append("\"/>\n")
            sb.append("    </Content>\n")
        }
        sb.append("  </Contents>\n")
        sb.append("</MissionPackageManifest>\n")
        return sb.toString()
    }

    private fun put(zip: ZipOutputStream, name: String, data: ByteArray, nowMs: Long) {
        val entry = ZipEntry(name)
        // Every entry, the manifest included, carries the same timestamp.
        entry.time = nowMs
        zip.putNextEntry(entry)
        zip.write(data)
        zip.closeEntry()
    }
}
