package app.veltaza.radio

import app.veltaza.domain.MfgRecord
import app.veltaza.domain.ServiceDataRecord
import java.util.Locale

/**
 * Reads the raw bytes of a BLE advertisement (legacy or extended, scan response appended) into
 * its records. The frame is a run of length-type-value structures; a zero length ends it and a
 * structure running past the end is dropped, so a truncated frame keeps what came before.
 */
object BleAdParser {

    /** What one advertisement carried; a field is null or empty when the frame did not carry it. */
    data class Ad(
        /** The Flags byte (discoverable modes, BR/EDR support). */
        val flags: Int? = null,
        /** The complete local name, else the shortened one; "" when none. */
        val name: String = "",
        /** Service UUIDs, upper-case: 16- and 32-bit ones as 4 or 8 hex digits, 128-bit ones dashed. */
        val serviceUuids: List<String> = emptyList(),
        val serviceData: List<ServiceDataRecord> = emptyList(),
        val mfgRecords: List<MfgRecord> = emptyList(),
        /** The TX power level the frame claims, in dBm. */
        val txPowerDbm: Int? = null,
        /** The GAP Appearance code. */
        val appearance: Int? = null,
    )

    fun parse(bytes: ByteArray): Ad {
        var flags: Int? = null
        var complete: String? = null
        var short: String? = null
        val uuids = LinkedHashSet<String>()
        val serviceData = ArrayList<ServiceDataRecord>()
        val mfg = ArrayList<MfgRecord>()
        var tx: Int? = null
        var appearance: Int? = null
        var i = 0
        while (i < bytes.size) {
            val len = bytes[i].toInt() and 0xFF
            if (len == 0 || i + 1 + len > bytes.size) break
            val type = bytes[i + 1].toInt() and 0xFF
            val v = bytes.copyOfRange(i + 2, i + 1 + len)
            when (type) {
                0x01 -> if (v.isNotEmpty()) flags = v[0].toInt() and 0xFF
                0x02, 0x03 -> v.toList().chunked(2).filter { it.size == 2 }.forEach { uuids += uuidLe(it.toByteArray()) }
                0x04, 0x05 -> v.toList().chunked(4).filter { it.size == 4 }.forEach { uuids += uuidLe(it.toByteArray()) }
                0x06, 0x07 -> v.toList().chunked(16).filter { it.size == 16 }.forEach { uuids += uuidLe(it.toByteArray()) }
                0x08 -> short = String(v, Charsets.UTF_8)
                0x09 -> complete = String(v, Charsets.UTF_8)
                0x0A -> if (v.isNotEmpty()) tx = v[0].toInt()
                0x16 -> serviceData(v, 2)?.let { serviceData += it }
                0x20 -> serviceData(v, 4)?.let { serviceData += it }
                0x21 -> serviceData(v, 16)?.let { serviceData += it }
                0x19 -> if (v.size >= 2) appearance = u16le(v, 0)
                0xFF -> if (v.size >= 2) mfg += MfgRecord(u16le(v, 0), hex(v.copyOfRange(2, v.size)))
            }
            i += 1 + len
        }
        // A name is cut at its first NUL, as some tags pad the field.
        val name = (complete ?: short).orEmpty().substringBefore('\u0000').trim()
        return Ad(flags, name, uuids.toList(), serviceData, mfg, tx, appearance)
    }

    /**
     * Labelled fields of the manufacturer layouts this parser knows: Apple's type-length records
     * (iBeacon in full, the proximity-pairing model, the names of the others) and Microsoft's
     * Swift Pair beacon. Empty for any other company or a payload too short to read.
     */
    fun mfgDecodedFields(rec: MfgRecord): List<Pair<String, String>> {
        val b = bytes(rec.dataHex) ?: return emptyList()
        return when (rec.companyId) {
            APPLE -> apple(b)
            MICROSOFT -> if (b.size >= 3 && b[0].toInt() == 0x03) {
                listOf("Microsoft beacon" to "Swift Pair", "Scenario" to "0x%02X".format(b[1].toInt() and 0xFF))
            } else emptyList()
            else -> emptyList()
        }
    }

    private fun apple(b: ByteArray): List<Pair<String, String>> = buildList {
        for ((type, v) in appleMessages(b)) {
            add("Apple message" to (APPLE_TYPES[type] ?: "type 0x%02X".format(type)))
            if (type == 0x02 && v.size >= 21) {
                add("iBeacon UUID" to uuidBe(v.copyOfRange(0, 16)))
                add("Major" to u16be(v, 16).toString())
                add("Minor" to u16be(v, 18).toString())
                add("Measured power" to "${v[20].toInt()} dBm at 1 m")
            }
            if (type == 0x07 && v.size >= 3) add("Model" to "0x%04X".format(u16be(v, 1)))
        }
    }

    /** The payload of Apple's message of [type] (e.g. 0x06 HomeKit) in [rec]; null when it has none. */
    fun appleMessage(rec: MfgRecord, type: Int): ByteArray? =
        if (rec.companyId != APPLE) null
        else bytes(rec.dataHex)?.let { b -> appleMessages(b).firstOrNull { it.first == type }?.second }

    /** Apple's manufacturer data is a run of type, length, value messages. */
    private fun appleMessages(b: ByteArray): List<Pair<Int, ByteArray>> = buildList {
        var i = 0
        while (i + 2 <= b.size) {
            val len = b[i + 1].toInt() and 0xFF
            if (i + 2 + len > b.size) break
            add((b[i].toInt() and 0xFF) to b.copyOfRange(i + 2, i + 2 + len))
            i += 2 + len
        }
    }

    private fun serviceData(v: ByteArray, uuidBytes: Int): ServiceDataRecord? =
        if (v.size < uuidBytes) null
        else ServiceDataRecord(uuidLe(v.copyOfRange(0, uuidBytes)), hex(v.copyOfRange(uuidBytes, v.size)))

    /** A little-endian UUID as written: 4 or 8 hex digits, or the dashed 128-bit form. */
    private fun uuidLe(le: ByteArray): String = le.reversedArray().let { if (it.size == 16) uuidBe(it) else hex(it) }

    private fun uuidBe(b: ByteArray): String = hex(b).let {
        "${it.substring(0, 8)}-${it.substring(8, 12)}-${it.substring(12, 16)}-${it.substring(16, 20)}-${it.substring(20)}"
    }

    private fun u16le(b: ByteArray, at: Int): Int = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)

    private fun u16be(b: ByteArray, at: Int): Int = ((b[at].toInt() and 0xFF) shl 8) or (b[at + 1].toInt() and 0xFF)

    private fun hex(b: ByteArray): String = b.joinToString("") { "%02X".format(Locale.US, it.toInt() and 0xFF) }

    private fun bytes(hex: String): ByteArray? {
        val h = hex.filter { it.isLetterOrDigit() }
        if (h.isEmpty() || h.length % 2 != 0) return null
        return runCatching { ByteArray(h.length / 2) { h.substring(it * 2, it * 2 + 2).toInt(16).toByte() } }.getOrNull()
    }

    private const val APPLE = 0x004C
    private const val MICROSOFT = 0x0006

    /** Apple's message types inside its manufacturer data. */
    private val APPLE_TYPES = mapOf(
        0x02 to "iBeacon",
        0x05 to "AirDrop",
        0x06 to "HomeKit",
        0x07 to "Proximity pairing",
        0x08 to "Hey Siri",
        0x09 to "AirPlay target",
        0x0A to "AirPlay source",
        0x0B to "Magic Switch",
        0x0C to "Handoff",
        0x0D to "Tethering target",
        0x0E to "Tethering source",
        0x0F to "Nearby action",
        0x10 to "Nearby info",
        0x12 to "Find My",
    )
}
