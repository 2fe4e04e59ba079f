/*
 * Holds the fields decoded from one Matter BLE advertisement and turns them into display text
 * through LanguageText keys. headline gives a single summary for any frame. rows, flagLines and
 * note add detail for commissionable frames only, and return an empty list or null otherwise.
 */
package app.veltaza.domain

/**
 * Facts read from a Matter BLE advertisement, using only the bytes the advertiser itself sent.
 */
data class MatterFacts(
    val opcode: Int,
    val commissionable: Boolean,
    val byteCount: Int,
    val discriminator: Int? = null,
    val advVersion: Int? = null,
    val vendorId: Int? = null,
    val productId: Int? = null,
    val additionalData: Boolean? = null,
    val extendedAnnouncement: Boolean? = null,
    val ranging: Boolean = false,
) {
    /**
     * The order decides the case: commissionable wins over ranging, and the byte count matters
     * only when neither is set. For example, opcode 5 with 3 bytes gives "matter.other" with
     * opcode "05" and n "3".
     */
    fun headline(): String = when {
        commissionable -> LanguageText.text("matter.commissionable")
        ranging -> LanguageText.text("matter.ranging")
        byteCount == 1 -> LanguageText.text("matter.other.one", mapOf("opcode" to opcodeHex()))
        else -> LanguageText.text(
            "matter.other",
            mapOf("opcode" to opcodeHex(), "n" to byteCount.toString())
        )
    }

    /** Key/value rows. Empty for non-commissionable frames. */
    fun rows(hideDiscriminator: Boolean): List<Pair<String, String>> {
        if (!commissionable) return emptyList()
        val rows = ArrayList<Pair<String, String>>(3)
        // Vendor, then product, then discriminator. A null field drops its row. IDs become four
        // uppercase hex digits, so 65521 becomes "0xFFF1".
        vendorId?.let { rows += LanguageText.text("matter.vendor") to "0x%04X".format(it) }
        productId?.let { rows += LanguageText.text("matter.product") to "0x%04X".format(it) }
        // The discriminator row is left out when hidden.
        if (!hideDiscriminator) {
            // The discriminator is shown in decimal, not hex.
            discriminator?.let { rows += LanguageText.text("matter.discriminator") to "$it" }
        }
        return rows
    }

    fun flagLines(): List<String> {
        if (!commissionable) return emptyList()
        val out = ArrayList<String>(2)
        // These flags are nullable, so a null flag is treated the same as false.
        if (additionalData == true) out += LanguageText.text("matter.flags.additional")
        if (extendedAnnouncement == true) out += LanguageText.text("matter.flags.extended")
        return out
    }

    /** The note shown for commissionable frames; null otherwise. */
    fun note(): String? = if (commissionable) LanguageText.text("matter.note") else null

    /**
     * Gives at least two uppercase hex digits, zero-padded, so 10 becomes "0A".
     */
    private fun opcodeHex() = "%02X".format(opcode)
}
