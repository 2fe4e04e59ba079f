package app.veltaza.domain

import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * One line of the detection log: a radio as it was heard at [at], with the phone's fix then. The
 * log is written as CSV (one header, then a line a detection) or as JSON lines, as the logging
 * settings say, and read back the same way for exports and the replay.
 */
@Serializable
data class LogRow(
    val at: Long,
    val key: String,
    val kind: RadioKind,
    val mac: String,
    val name: String = "",
    val rssi: Int = Rssi.UNMEASURED,
    val lat: Double? = null,
    val lon: Double? = null,
    val channel: Int = 0,
    val frequencyMhz: Int = 0,
    val vendor: String? = null,
    val randomized: Boolean = false,
    val hiddenSsid: Boolean = false,
    val manufacturerId: Int? = null,
    val manufacturerDataHex: String = "",
    val serviceUuids: List<String> = emptyList(),
    val vendorIeOuis: List<String> = emptyList(),
    /** The Wi-Fi capability string, e.g. "[WPA2-PSK-CCMP][ESS]". */
    val capabilities: String = "",
    /** Ids of the signatures the radio matched. */
    val signatures: List<String> = emptyList(),
) {
    fun csv(): String = listOf(
        Instant.ofEpochMilli(at).toString(), at, key, kind.name, mac, name, rssi, lat, lon, channel, frequencyMhz,
        vendor, randomized, hiddenSsid, manufacturerId, manufacturerDataHex, serviceUuids.joinToString(";"),
        vendorIeOuis.joinToString(";"), capabilities, signatures.joinToString(";"),
    ).joinToString(",") { cell(it) }

    fun json(): String = JSON.encodeToString(serializer(), this)

    companion object {
        /** The CSV header; its columns follow [csv]. */
        const val HEADER = "time_utc,epoch_ms,key,kind,mac,name,rssi,lat,lon,channel,frequency_mhz,vendor," +
            "randomized,hidden_ssid,manufacturer_id,manufacturer_data,service_uuids,vendor_ie_ouis,capabilities,signatures"

        private val JSON = Json { ignoreUnknownKeys = true; explicitNulls = false }

        /** The row a sighting gives at its last hearing. */
        fun of(s: Sighting): LogRow = LogRow(
            at = s.lastSeen, key = s.key, kind = s.kind, mac = s.mac, name = s.name, rssi = s.rssi,
            lat = s.latitude, lon = s.longitude, channel = s.channel, frequencyMhz = s.frequencyMhz,
            vendor = s.vendor, randomized = s.randomized, hiddenSsid = s.hiddenSsid,
            manufacturerId = s.facts.mfgRecords.firstOrNull()?.companyId ?: s.manufacturerId,
            manufacturerDataHex = s.facts.mfgRecords.firstOrNull()?.dataHex ?: s.manufacturerDataHex,
            serviceUuids = s.serviceUuids,
            vendorIeOuis = s.facts.vendorIes.map { it.oui }.distinct().ifEmpty { s.vendorIeOuis },
            capabilities = s.facts.capabilities.orEmpty(), signatures = s.fleetIds.sorted(),
        )

        /** One log line back as a row; null for the CSV header, a blank line or one that does not read. */
        fun parse(line: String, jsonl: Boolean): LogRow? {
            if (line.isBlank()) return null
            if (jsonl) return runCatching { JSON.decodeFromString(serializer(), line) }.getOrNull()
            val f = cells(line)
            if (f.size < 20 || f[1] == "epoch_ms") return null
            return runCatching {
                LogRow(
                    at = f[1].toLong(), key = f[2], kind = RadioKind.valueOf(f[3]), mac = f[4], name = f[5],
                    rssi = f[6].toInt(), lat = f[7].toDoubleOrNull(), lon = f[8].toDoubleOrNull(),
                    channel = f[9].toIntOrNull() ?: 0, frequencyMhz = f[10].toIntOrNull() ?: 0,
                    vendor = f[11].ifEmpty { null }, randomized = f[12].toBoolean(), hiddenSsid = f[13].toBoolean(),
                    manufacturerId = f[14].toIntOrNull(), manufacturerDataHex = f[15], serviceUuids = list(f[16]),
                    vendorIeOuis = list(f[17]), capabilities = f[18], signatures = list(f[19]),
                )
            }.getOrNull()
        }

        private fun list(cell: String): List<String> = cell.split(';').filter { it.isNotEmpty() }

        /** A null is an empty cell; text with a comma, quote or line break is quoted, quotes doubled. */
        private fun cell(v: Any?): String {
            val s = v?.toString().orEmpty().replace('\n', ' ').replace('\r', ' ')
            return if (s.any { it == ',' || it == '"' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        }

        /** The cells of one CSV line, quotes undone. */
        private fun cells(line: String): List<String> {
            val out = ArrayList<String>(20)
            val cur = StringBuilder()
            var quoted = false
            var i = 0
            while (i < line.length) {
                val c = line[i]
                when {
                    quoted && c == '"' && line.getOrNull(i + 1) == '"' -> { cur.append('"'); i++ }
                    c == '"' -> quoted = !quoted
                    c == ',' && !quoted -> { out += cur.toString(); cur.clear() }
                    else -> cur.append(c)
                }
                i++
            }
            out += cur.toString()
            return out
        }
    }
}
