package app.veltaza.domain

import java.util.Locale

/**
 * Decode for the Exposure Notification advertisement, recognised by its 16-bit service UUID.
 */
object ExposureNotification {

    data class Label(val rows: List<Pair<String, String>>, val fallback: String?)

    /** English rows for the row and the expanded detail. */
    fun label(record: ServiceDataRecord): Label? {
        if (!matches(record.uuid)) return null
        // Only hex digits count; an odd count is not a whole byte payload.
        val digits = record.dataHex.count { it.isLetterOrDigit() }
        /**
         * A payload of 20 bytes is 40 digits, and it matches the 16 identifier bytes plus the 4
         * metadata bytes.
         */
        if (digits % 2 != 0) return null
        val n = digits / 2
        return if (n == 20) {
            Label(rows = standardRows(), fallback = null)
        } else {
            // Any other whole length, such as 18 bytes, shows "Exposure Notification, 18 bytes"
            // with no rows.
            Label(rows = emptyList(), fallback = LanguageText.text("en.bytes", mapOf("n" to n.toString())))
        }
    }

    /** Decoded rows for a 20-byte payload; empty for any other length. */
    fun decodedFields(bytes: ByteArray): List<AdvPayloadDecoder.Field> {
        if (bytes.size != 20) return emptyList()
        return standardRows().map { AdvPayloadDecoder.Field(it.first, it.second) }
    }

    private fun standardRows(): List<Pair<String, String>> = listOf(
        LanguageText.text("en.rpi") to LanguageText.text("en.rpi.value"),
        LanguageText.text("en.aem") to LanguageText.text("en.aem.value"),
    )

    fun matches(uuid: String): Boolean {
        val value = shortUuid(uuid) ?: return false
        return value == 0xFD6F
    }

    private fun shortUuid(uuid: String): Int? {
        // Dashes and other separators are removed, so a 36-character UUID string compacts to 32
        // characters.
        val compact = uuid.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
        return when {
            compact.length == 4 -> compact.toIntOrNull(16)
            compact.length == 8 && compact.startsWith("0000") -> compact.substring(4, 8).toIntOrNull(16)
            // A full UUID matches only when it uses the Bluetooth Base UUID. The 16-bit value then
            // sits in characters 4 to 8.
            compact.length == 32 &&
                compact.startsWith("0000") &&
                compact.endsWith("00001000800000805F9B34FB") -> compact.substring(4, 8).toIntOrNull(16)
            else -> null
        }
    }
}
