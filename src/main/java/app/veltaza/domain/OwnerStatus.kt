/*
 * Derives owner-proximity claims and display chips from BLE advertisement data already stored on a
 * Sighting, without any new scanning. claims merges up to four readers: a SmartTag read, a
 * service-data reader for FCB2, one for FEAA, and a parser for manufacturer TLVs under company id
 * 0x004C. findMyChips reuses that same TLV read to build the user-facing cues. Every reader shares
 * the small helpers for normalising UUIDs, decoding hex and walking TLVs, and each reader returns
 * null or false when its format is absent.
 */
package app.veltaza.domain

/**
 * Owner reads from advertisements already held in memory.
 */
object OwnerStatus {
    /** Owner claims from all known tag formats; empty for non-BLE radios. */
    fun claims(device: Sighting): Set<OwnerClaim> {
        if (device.kind != RadioKind.BLE) return emptySet()
        val out = mutableSetOf<OwnerClaim>()
        smartTag(device)?.let { out.add(it) }
        dult(device)?.let { out.add(it) }
        findHub(device)?.let { out.add(it) }
        val apple = findMy(device)
        if (apple.away) out.add(OwnerClaim.AWAY)
        // Because the output is a set, one device can report both NEAR and AWAY when different
        // formats or TLVs disagree.
        if (apple.seen || apple.shortForm) out.add(OwnerClaim.NEAR)
        return out
    }

    /** User facing Find My cues. */
    fun findMyChips(device: Sighting): List<LiveDecodeChip> {
        val read = findMy(device)
        // Return an empty list when no flag is set, so callers can skip the chip row without
        // allocating a list.
        if (!read.away && !read.seen && !read.shortForm) return emptyList()
        val chips = ArrayList<LiveDecodeChip>(3)
        if (read.away) chips += LiveDecodeChip("Owner not seen in the current key window", true)
        if (read.seen) chips += LiveDecodeChip("Owner seen recently", false)
        if (read.shortForm) chips += LiveDecodeChip("Often near owner", false, "This is not certain.")
        return chips
    }

    /**
     * AWAY takes priority over NEAR; a tag with no separated flag and a null state gives no claim.
     */
    private fun smartTag(device: Sighting): OwnerClaim? {
        val tag = SmartTag.read(device) ?: return null
        return when {
            tag.separated -> OwnerClaim.AWAY
            tag.state != null -> OwnerClaim.NEAR
            else -> null
        }
    }

    private fun dult(device: Sighting): OwnerClaim? {
        for (service in device.facts.serviceData) {
            // This comparison works on both 16-bit and full UUID forms. For example,
            // "0000fcb2-0000-1000-8000-00805f9b34fb" normalises to "FCB2".
            if (uuidShort(service.uuid) != "FCB2") continue
            val data = hexBytes(service.dataHex) ?: continue
            // Skip entries shorter than two bytes because byte 1 is read below; the first usable
            // FCB2 entry decides the result.
            if (data.size < 2) continue
            // The DULT maintained bit set means owner not separated.
            return if (data[1].toInt() and 0x01 == 0) OwnerClaim.AWAY else OwnerClaim.NEAR
        }
        return null
    }

    private fun findHub(device: Sighting): OwnerClaim? {
        for (service in device.facts.serviceData) {
            if (uuidShort(service.uuid) != "FEAA") continue
            val data = hexBytes(service.dataHex) ?: continue
            if (data.isNotEmpty() && (data[0].toInt() and 0xff) == 0x41) return OwnerClaim.AWAY
        }
        return null
    }

    private fun findMy(device: Sighting): FindMyRead {
        // A device judged to be an Apple phone or audio product returns an all-false read, so it
        // produces no Find My claims or chips.
        if (applePhone(device)) return FindMyRead(away = false, seen = false, shortForm = false)
        var away = false
        var seen = false
        var short = false
        for (record in mfgRecords(device)) {
            if (record.companyId != 0x004C) continue
            val bytes = hexBytes(record.dataHex) ?: continue
            for (tlv in appleTlvs(bytes)) {
                if (tlv.type != 0x12 || tlv.data.isEmpty()) continue
                // A payload of exactly two bytes sets only shortForm and is never tested for the
                // 0x04 bit.
                if (tlv.data.size == 2) {
                    short = true
                    continue
                }
                // For example, a first byte of 0x05 has bit 0x04 set, giving seen, while 0x01
                // gives away.
                if (tlv.data[0].toInt() and 0x04 != 0) seen = true else away = true
            }
        }
        return FindMyRead(away = away, seen = seen, shortForm = short)
    }

    private fun applePhone(device: Sighting): Boolean {
        // The AirTag name and FD44 checks run first, so they override fleet membership and
        // Continuity TLVs.
        if (device.name.contains("AirTag", ignoreCase = true)) return false
        if (hasFd44(device)) return false
        if (device.fleetIds.contains("fleet-apple-device") ||
            device.fleetIds.contains("fleet-apple-audio")
        ) return true
        for (record in mfgRecords(device)) {
            if (record.companyId != 0x004C) continue
            val bytes = hexBytes(record.dataHex) ?: continue
            val tlvs = appleTlvs(bytes)
            if (tlvs.isEmpty()) continue
            if (tlvs.any { it.type in CONTINUITY }) return true
        }
        return false
    }

    private fun hasFd44(device: Sighting): Boolean {
        device.serviceUuids?.let { ids -> if (ids.any { uuidShort(it) == "FD44" }) return true }
        device.facts.serviceData.forEach { if (uuidShort(it.uuid) == "FD44") return true }
        return false
    }

    /** Stored records first; otherwise the single legacy manufacturer record, if any. */
    private fun mfgRecords(device: Sighting): List<MfgRecord> =
        device.facts.mfgRecords.ifEmpty {
            // This fallback applies only when no stored records exist and a legacy manufacturer id
            // is present.
            val id = device.manufacturerId ?: return@ifEmpty emptyList()
            listOf(MfgRecord(id.toInt(), device.manufacturerDataHex))
        }

    private fun appleTlvs(bytes: ByteArray): List<Tlv> {
        val out = ArrayList<Tlv>(3)
        var index = 0
        // For example, the bytes 12 02 AA BB yield one TLV of type 0x12 with data AA BB. A zero
        // length or an overrun stops parsing but keeps the TLVs already read.
        while (index + 2 <= bytes.size) {
            val type = bytes[index].toInt() and 0xff
            val length = bytes[index + 1].toInt() and 0xff
            if (length <= 0 || index + 2 + length > bytes.size) break
            out.add(Tlv(type, bytes.copyOfRange(index + 2, index + 2 + length)))
            index += 2 + length
        }
        return out
    }

    private fun uuidShort(uuid: String): String {
        // Dashes are stripped and the text is uppercased, so a 128-bit UUID with a leading "0000"
        // reduces to characters 4 to 7.
        val clean = uuid.filter(Char::isLetterOrDigit).uppercase()
        if (clean.length == 4) return clean
        return if (clean.length == 32 && clean.startsWith("0000")) clean.substring(4, 8) else clean
    }

    private fun hexBytes(hex: String): ByteArray? {
        val clean = hex.filter(Char::isLetterOrDigit)
        // Separators are removed first, so "0A:1B" decodes to two bytes; input that is empty or
        // has an odd length gives null.
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    data class FindMyRead(val away: Boolean, val seen: Boolean, val shortForm: Boolean)
    data class Tlv(val type: Int, val data: ByteArray)

    /** Apple Continuity TLV types that mark an Apple device rather than a tag. */
    private val CONTINUITY = setOf(0x05, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10)
}
