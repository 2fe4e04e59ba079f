package app.veltaza.domain

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A sit (or the last minutes in memory) as a file: one row a radio as CSV or JSON lines, the
 * radios a map format can place, and the name, type and subject the file is shared under.
 * [custom] and [notes] are the user's labels and notes by device key, [extra] the keys of the
 * radios that need extra attention and [mine] the keys of the user's own radios.
 */
object SitExport {

    /** The CSV header; its columns follow [csv]'s rows. */
    private const val HEADER = "first_seen_utc,last_seen_utc,key,kind,mac,name,label,vendor,randomized,hidden_ssid," +
        "rssi,rssi_min,rssi_max,hits,channel,frequency_mhz,lat,lon,signatures,extra_attention,mine,notes"

    /** The radios of [devices] that [radios] and [pick] keep, in the order given. */
    fun rows(
        devices: List<Sighting>,
        radios: LogExportRadios,
        pick: ExportPick = ExportPick.ALL,
        fleets: List<Fleet> = emptyList(),
    ): List<Sighting> {
        val byId = fleets.associateBy { it.id }
        return devices.filter { radios.matches(it.kind) && (pick.isAll || pick.keeps(it.fleetIds, byId)) }
    }

    fun csv(
        devices: List<Sighting>, radios: LogExportRadios, custom: Map<String, String>, notes: Map<String, String>,
        extra: Set<String>, fleets: List<Fleet>, mine: Set<String>, pick: ExportPick = ExportPick.ALL,
    ): String = buildString {
        append(HEADER).append('\n')
        val names = fleets.associate { it.id to it.name.ifBlank { it.id } }
        for (s in rows(devices, radios, pick, fleets)) {
            val at = hearPoint(s)
            append(listOf(
                utc(s.firstSeen), utc(s.lastSeen), s.key, s.kind.name, s.mac, s.name, custom[s.key], s.vendor,
                s.randomized, s.hiddenSsid, s.rssi, s.rssiMin, s.rssiMax, s.hitCount, s.channel, s.frequencyMhz,
                at?.lat, at?.lon, signatureNames(s, names).joinToString(";"), s.key in extra, s.key in mine,
                notes[s.key],
            ).joinToString(",") { cell(it) }).append('\n')
        }
    }

    fun jsonl(
        devices: List<Sighting>, radios: LogExportRadios, custom: Map<String, String>, notes: Map<String, String>,
        extra: Set<String>, fleets: List<Fleet>, mine: Set<String>, pick: ExportPick = ExportPick.ALL,
    ): String = buildString {
        val names = fleets.associate { it.id to it.name.ifBlank { it.id } }
        for (s in rows(devices, radios, pick, fleets)) {
            val at = hearPoint(s)
            val line = buildJsonObject {
                put("key", s.key)
                put("kind", s.kind.name)
                put("mac", s.mac)
                put("name", s.name)
                custom[s.key]?.let { put("label", it) }
                s.vendor?.let { put("vendor", it) }
                put("randomized", s.randomized)
                put("hiddenSsid", s.hiddenSsid)
                put("rssi", s.rssi)
                put("rssiMin", s.rssiMin)
                put("rssiMax", s.rssiMax)
                put("hits", s.hitCount)
                put("firstSeen", s.firstSeen)
                put("lastSeen", s.lastSeen)
                if (s.channel != 0) put("channel", s.channel)
                if (s.frequencyMhz != 0) put("frequencyMhz", s.frequencyMhz)
                at?.let { put("lat", it.lat); put("lon", it.lon) }
                put("signatures", JsonArray(signatureNames(s, names).map { JsonPrimitive(it) }))
                put("extraAttention", s.key in extra)
                put("mine", s.key in mine)
                notes[s.key]?.let { put("notes", it) }
            }
            append(line.toString()).append('\n')
        }
    }

    /**
     * Where the phone was when [s] was heard loudest: the loudest point of its GPS trail, else
     * its last fix. Null when it carries no valid position.
     */
    fun hearPoint(s: Sighting): GpsSample? {
        s.gpsTrail.filter { PayloadLocation.validCoord(it.lat, it.lon) }
            .maxByOrNull { Rssi.rank(it.rssi) }?.let { return it }
        val lat = s.latitude
        val lon = s.longitude
        if (!PayloadLocation.validCoord(lat, lon)) return null
        return GpsSample(s.lastSeen, lat!!, lon!!, s.rssi)
    }

    /** The kept radios that a map can place, at their [hearPoint]. */
    fun mapRadios(devices: List<Sighting>, radios: LogExportRadios): List<LogRadio> =
        rows(devices, radios).mapNotNull { s ->
            val at = hearPoint(s) ?: return@mapNotNull null
            LogRadio(
                key = s.key, kind = s.kind, mac = s.mac, name = s.name, hiddenSsid = s.hiddenSsid,
                vendor = s.vendor, randomized = s.randomized, rssi = if (Rssi.measured(at.rssi)) at.rssi else s.rssiMax,
                hits = s.hitCount, firstSeen = s.firstSeen, lastSeen = s.lastSeen, channel = s.channel,
                frequencyMhz = s.frequencyMhz, manufacturerId = s.manufacturerId,
                manufacturerDataHex = s.manufacturerDataHex, serviceUuids = s.serviceUuids,
                vendorIeOuis = s.vendorIeOuis, capabilities = s.facts.capabilities.orEmpty(),
                signatures = s.fleetIds.sorted(), lat = at.lat, lon = at.lon,
            )
        }

    /** Why a sit gave an empty file of [kind], for the radios chosen. */
    fun emptyHint(kind: LogExportKind, radios: LogExportRadios): String =
        if (kind == LogExportKind.LOG_CSV || kind == LogExportKind.LOG_JSONL) {
            val what = when (radios) {
                LogExportRadios.BOTH -> "radios"
                LogExportRadios.WIFI -> LanguageText.text("ui.wi.fi.radios")
                LogExportRadios.BLE -> LanguageText.text("ui.ble.radios")
            }
            LanguageText.text("export.none.named", mapOf("name" to what))
        } else {
            when (radios) {
                LogExportRadios.BOTH -> LanguageText.text("ui.no.gps.tagged.radios")
                LogExportRadios.WIFI -> LanguageText.text("ui.no.gps.tagged.wifi")
                LogExportRadios.BLE -> LanguageText.text("ui.no.gps.tagged.ble")
            }
        }

    /** The MIME type a file of [kind] is shared as. */
    fun mime(kind: LogExportKind): String = when (kind) {
        LogExportKind.LOG_CSV, LogExportKind.WIGLE -> "text/csv"
        LogExportKind.LOG_JSONL, LogExportKind.COLLECTION -> "application/x-ndjson"
        LogExportKind.GPX -> "application/gpx+xml"
        LogExportKind.KML -> "application/vnd.google-earth.kml+xml"
        LogExportKind.GEOJSON -> "application/geo+json"
        LogExportKind.ATAK -> "application/zip"
    }

    /** The subject line of a shared sit file, e.g. "Veltaza sit · Market · KML — Google Earth". */
    fun subject(kind: LogExportKind, sitName: String): String =
        listOf("Veltaza sit", sitName.trim(), kind.label()).filter { it.isNotEmpty() }.joinToString(" · ")

    /** The file name, e.g. "veltaza-sit-market-20250101-120000.kml"; [stamp] is the local time. */
    fun suggestedName(kind: LogExportKind, sitName: String, stamp: String): String {
        val slug = ExportPick.slugOf(sitName)
        return listOf("veltaza-sit", slug, stamp).filter { it.isNotEmpty() }.joinToString("-") + "." + extension(kind)
    }

    /** The file extension of [kind]; WiGLE and collection files say so before theirs. */
    private fun extension(kind: LogExportKind): String = when (kind) {
        LogExportKind.LOG_CSV -> "csv"
        LogExportKind.LOG_JSONL -> "jsonl"
        LogExportKind.GPX -> "gpx"
        LogExportKind.KML -> "kml"
        LogExportKind.WIGLE -> "wigle.csv"
        LogExportKind.GEOJSON -> "geojson"
        LogExportKind.ATAK -> "zip"
        LogExportKind.COLLECTION -> "collection.jsonl"
    }

    private fun signatureNames(s: Sighting, names: Map<String, String>): List<String> =
        s.fleetIds.map { names[it] ?: it }.sorted()

    private fun utc(ms: Long): String = if (ms > 0) Instant.ofEpochMilli(ms).toString() else ""

    /** A null is an empty cell; text with a comma or quote is quoted, quotes doubled. */
    private fun cell(v: Any?): String {
        val s = v?.toString().orEmpty().replace('\n', ' ').replace('\r', ' ')
        return if (s.any { it == ',' || it == '"' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
    }
}
