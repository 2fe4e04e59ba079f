/*
 * Recognises Sidewalk advertisements and turns their manufacturer data into facts. read first
 * requires a Sidewalk service UUID among the advertised ones, then decodes every record with
 * company id 0x0171 through hexToBytes and readValue, keeping the last one that decodes. readValue
 * unpacks the two leading bytes into a raw type, a mode, a battery level, a beacon kind and a
 * one-bit flag.
 */
package app.veltaza.domain

// Amazon Sidewalk frames: beacon type, mode, battery and flag read from the manufacturer data.
object Sidewalk {

    // A Sidewalk (FE03) service UUID, in whatever form the scanner kept it.
    fun isAmaUuid(uuid: String): Boolean {
        return uuidAliases(uuid).any { it == "FE03" }
    }

    // The last readable Sidewalk record, only when a Sidewalk service UUID was advertised.
    fun read(records: List<MfgRecord>, serviceUuids: List<String>): SidewalkFacts? {
        // Without a matching service UUID no record is looked at, even one with the right company
        // id.
        if (serviceUuids.none { isAmaUuid(it) }) return null
        var facts: SidewalkFacts? = null
        for (r in records) {
            if (r.companyId != 0x0171) continue
            val data = hexToBytes(r.dataHex) ?: continue
            // Later records overwrite earlier ones, so the result is the last decodable record, or
            // null when none decode.
            readValue(data)?.let { facts = it }
        }
        return facts
    }

    // data: [beacon type][flags]...
    fun readValue(data: ByteArray): SidewalkFacts? {
        if (data.size < 2) return null
        val type = data[0].toInt() and 0xFF
        val flags = data[1].toInt() and 0xFF
        // Bits 1 and 2 give the mode, bits 3 and 4 the battery and bit 0 the flag; for flags 0x13
        // (binary 10011) the mode is 1, REGISTRATION, the battery is 2, NORMAL, and the flag is
        // true.
        val state = when ((flags shr 1) and 0x03) {
            0 -> SidewalkMode.NORMAL
            1 -> SidewalkMode.REGISTRATION
            2 -> SidewalkMode.CONNECTION_REQUEST
            else -> SidewalkMode.RESERVED
        }
        val battery = when ((flags shr 3) and 0x03) {
            0 -> SidewalkBattery.CRITICAL
            1 -> SidewalkBattery.LOW
            2 -> SidewalkBattery.NORMAL
            else -> SidewalkBattery.RESERVED
        }
        // Other type and mode pairs leave the beacon null; the raw type is still kept.
        val kind = when {
            type == 0x04 && state == SidewalkMode.REGISTRATION -> SidewalkBeacon.REGISTRATION
            type == 0x03 && state == SidewalkMode.NORMAL -> SidewalkBeacon.TIME_SYNC
            type == 0x06 && state == SidewalkMode.CONNECTION_REQUEST -> SidewalkBeacon.CONNECTION_REQUEST
            type == 0x21 && state == SidewalkMode.NORMAL -> SidewalkBeacon.PRESENCE
            else -> null
        }
        return SidewalkFacts(type, state, battery, kind, (flags and 0x01) == 0x01)
    }

    private fun hexToBytes(s: String): ByteArray? {
        // Every character that is not a letter or digit is dropped first, so 0A:1B becomes 0A1B
        // and yields two bytes; an empty or odd-length remainder gives null.
        val clean = s.filter { it.isLetterOrDigit() }
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        return ByteArray(clean.length / 2) {
            clean.substring(it * 2, it * 2 + 2).toInt(16).toByte()
        }
    }
}
