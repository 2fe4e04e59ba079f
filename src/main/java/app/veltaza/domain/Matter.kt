/*
 * Turns Bluetooth service-data records into MatterFacts. read keeps records whose UUID is FFF6 in
 * short, 32-bit or full base-UUID form, turns their hex text into bytes, and passes each result to
 * readValue. readValue branches on the first byte: opcode 0 with at least 8 bytes yields
 * discriminator, version, vendor, product and flags; opcode 2 with exactly 21 bytes is marked
 * ranging; anything else keeps only opcode and length.
 */
package app.veltaza.domain

/** Parses Matter BLE service data (UUID 0xFFF6). */
object Matter {
    fun read(records: List<ServiceDataRecord>): MatterFacts? {
        var facts: MatterFacts? = null
        for (r in records) {
            if (!isMatterUuid(r.uuid)) continue
            val data = hexToBytes(r.dataHex) ?: continue
            // When several records match, the last one that decodes wins; readValue returns null
            // only for empty data, so earlier facts survive just that case.
            facts = readValue(data) ?: facts
        }
        return facts
    }

    fun readValue(data: ByteArray): MatterFacts? {
        if (data.isEmpty()) return null
        val v = data[0].toInt() and 0xFF
        if (v == 0 && data.size >= 8) {
            // Byte 7 holds flag bits: bit 0 sets additionalData and bit 1 sets
            // extendedAnnouncement.
            val odd = data[7].toInt()
            // Example: bytes 1–2 = F1 A3 give discriminator 0x3F1 (byte 1 plus low nibble of byte 2)
            // and advertisement version 0xA (high nibble); vendor and product ids follow.
            return MatterFacts(
                opcode = v,
                commissionable = true,
                byteCount = data.size,
                discriminator = (data[1].toInt() and 0xFF) or ((data[2].toInt() and 0x0F) shl 8),
                advVersion = (data[2].toInt() and 0xF0) shr 4,
                vendorId = u16le(data, 3),
                productId = u16le(data, 5),
                additionalData = (odd and 0x01) != 0,
                extendedAnnouncement = (odd and 0x02) != 0,
            )
        } else if (v == 2 && data.size == 21) {
            // Version 2 payloads of exactly 21 bytes.
            return MatterFacts(opcode = v, commissionable = false, byteCount = 21, ranging = true)
        }
        return MatterFacts(opcode = v, commissionable = false, byteCount = data.size)
    }

    fun isMatterUuid(uuid: String): Boolean {
        // Dashes and other separators are dropped and case is folded before comparing.
        val short = uuid.filter { it.isLetterOrDigit() }.uppercase()
        return short == "FFF6" || short == "0000FFF6" ||
            (short.length == 32 && short.startsWith("0000FFF6") && short.endsWith("00001000800000805F9B34FB"))
    }

    private fun u16le(bytes: ByteArray, at: Int): Int = (bytes[at].toInt() and 0xFF) or ((bytes[at + 1].toInt() and 0xFF) shl 8)

    private fun hexToBytes(hex: String): ByteArray? {
        val clean = hex.filter { it.isLetterOrDigit() }
        // Empty or odd-length hex gives null, so read skips that record.
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
