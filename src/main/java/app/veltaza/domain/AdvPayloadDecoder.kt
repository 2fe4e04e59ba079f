package app.veltaza.domain

import java.util.Locale

/**
 * Offline decoders for advertised service data whose layout is public: the Battery Service level,
 * Eddystone frames, and the Exposure Notification payload. Each gives labelled fields for the
 * detail screen and the share; an unknown service or a payload too short for its frame gives none.
 */
object AdvPayloadDecoder {
    /** One decoded value: a label and its readable value. */
    data class Field(val label: String, val value: String)

    /** The fields of one service-data record, in payload order; empty when nothing decodes. */
    fun decodeService(record: ServiceDataRecord): List<Field> {
        val bytes = bytesOf(record.dataHex) ?: return emptyList()
        val short = uuidAliases(record.uuid).firstOrNull { it.length == 4 } ?: return emptyList()
        return when (short) {
            "180F" -> if (bytes.size == 1 && u8(bytes, 0) <= 100) listOf(Field("Battery level", "${u8(bytes, 0)} %")) else emptyList()
            "FEAA" -> eddystone(bytes)
            "FD6F" -> ExposureNotification.decodedFields(bytes)
            else -> emptyList()
        }
    }

    /** Eddystone UID, URL, TLM and EID frames; the frame type is the first byte. */
    private fun eddystone(b: ByteArray): List<Field> = when {
        b.size >= 18 && u8(b, 0) == 0x00 -> listOf(
            Field("Eddystone", "UID"),
            Field("Calibrated power at 0 m", "${b[1].toInt()} dBm"),
            Field("Namespace", hexOf(b, 2, 12)),
            Field("Instance", hexOf(b, 12, 18)),
        )
        b.size >= 4 && u8(b, 0) == 0x10 && u8(b, 2) < URL_SCHEMES.size -> listOf(
            Field("Eddystone", "URL"),
            Field("Calibrated power at 0 m", "${b[1].toInt()} dBm"),
            Field("URL", URL_SCHEMES[u8(b, 2)] + (3 until b.size).joinToString("") { i -> URL_CODES.getOrNull(u8(b, i)) ?: u8(b, i).toChar().toString() }),
        )
        // Only the unencrypted TLM (version 0) has readable fields.
        b.size >= 14 && u8(b, 0) == 0x20 && u8(b, 1) == 0 -> listOf(
            Field("Eddystone", "TLM"),
            Field("Battery", "${u16(b, 2)} mV"),
            // Temperature is signed 8.8 fixed point; 0x8000 means not supported.
            Field("Temperature", if (u16(b, 4) == 0x8000) "—" else String.format(Locale.US, "%.1f °C", (u16(b, 4).toShort()) / 256.0)),
            Field("Advertisements sent", "${u32(b, 6)}"),
            Field("Time since boot", "${u32(b, 10) / 10} s"),
        )
        b.size >= 10 && u8(b, 0) == 0x30 -> listOf(
            Field("Eddystone", "EID"),
            Field("Calibrated power at 0 m", "${b[1].toInt()} dBm"),
            Field("Ephemeral id", hexOf(b, 2, 10)),
        )
        else -> emptyList()
    }

    private val URL_SCHEMES = listOf("http://www.", "https://www.", "http://", "https://")
    private val URL_CODES = listOf(
        ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
        ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov",
    )

    private fun u8(b: ByteArray, i: Int): Int = b[i].toInt() and 0xFF
    private fun u16(b: ByteArray, i: Int): Int = (u8(b, i) shl 8) or u8(b, i + 1)
    private fun u32(b: ByteArray, i: Int): Long = (u16(b, i).toLong() shl 16) or u16(b, i + 2).toLong()
    private fun hexOf(b: ByteArray, from: Int, to: Int): String =
        (from until to).joinToString("") { String.format(Locale.US, "%02X", u8(b, it)) }

    /** Whole bytes of [hex], separators dropped; null for empty, odd-length or non-hex text. */
    private fun bytesOf(hex: String): ByteArray? {
        val clean = hex.filter { it.isLetterOrDigit() }
        if (clean.isEmpty() || clean.length % 2 != 0 || clean.any { Character.digit(it, 16) < 0 }) return null
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
