package app.veltaza.domain

import java.util.Locale

/**
 * MAC address helpers: one written form for comparing, the vendor prefix, the locally
 * administered bit, and the privacy-mode masking that keeps the vendor half and hides the tail.
 */
object MacUtil {
    /** The masked tail, as the privacy-mode notes spell it. */
    private const val TAIL = "**:**:**"

    /**
     * Upper-case, colon-separated form for comparing: "aa-bb-cc-dd-ee-ff" and "AABBCCDDEEFF" both
     * give "AA:BB:CC:DD:EE:FF". Text that is not twelve hex digits comes back trimmed and
     * upper-cased.
     */
    fun normalize(mac: String): String {
        val hex = mac.filter { it.isLetterOrDigit() }
        if (hex.length != 12 || hex.any { it.digitToIntOrNull(16) == null }) return mac.trim().uppercase(Locale.ROOT)
        return hex.uppercase(Locale.ROOT).chunked(2).joinToString(":")
    }

    /** The first [count] octets in normalized form, e.g. "AA:BB:CC"; fewer when the address is shorter. */
    fun prefixBytes(mac: String, count: Int = 3): String =
        normalize(mac).split(':').filter { it.isNotEmpty() }.take(count).joinToString(":")

    /** The locally administered bit (0x02 of the first octet): set for addresses a phone or AP made up. */
    fun isLocallyAdministered(mac: String): Boolean {
        val first = normalize(mac).substringBefore(':').toIntOrNull(16) ?: return false
        return first and 0x02 != 0
    }

    /**
     * A randomized address: the locally administered bit is set, so the prefix names no vendor.
     * BLE resolvable and non-resolvable private addresses and randomized Wi-Fi MACs all carry it.
     */
    fun isRandomized(mac: String): Boolean = isLocallyAdministered(mac)

    /** The address as shown; with [hide] the last three octets become "**:**:**". */
    fun screenMac(mac: String, hide: Boolean): String {
        if (!hide) return mac
        val parts = normalize(mac).split(':')
        return if (parts.size == 6) parts.take(3).joinToString(":") + ":" + TAIL else TAIL
    }

    /** [text] with every written form of [mac] masked when [active]; otherwise unchanged. */
    fun redactMacIn(text: String, mac: String, active: Boolean): String =
        if (!active) text else maskMacs(text, listOf(mac))

    /**
     * Privacy-mode text: each of [stableMacKeys] (MACs and HESSIDs) loses its tail and each of
     * [uasIds] becomes "masked", in any letter case. Unchanged when not [active].
     */
    fun redactPrivateText(
        text: String,
        stableMacKeys: Collection<String>,
        uasIds: Collection<String>,
        active: Boolean,
    ): String {
        if (!active) return text
        var out = maskMacs(text, stableMacKeys)
        for (id in uasIds.map { it.trim() }.filter { it.isNotEmpty() }.sortedByDescending { it.length }) {
            out = out.replace(id, "masked", ignoreCase = true)
        }
        return out
    }

    /**
     * Replaces each address in [macs] wherever it appears with ':', '-' or no separators. The
     * masked form keeps the separator the text used.
     */
    private fun maskMacs(text: String, macs: Collection<String>): String {
        var out = text
        for (mac in macs) {
            val octets = normalize(mac).split(':')
            if (octets.size != 6) continue
            for (sep in listOf(":", "-", "")) {
                val written = octets.joinToString(sep)
                val masked = octets.take(3).joinToString(sep) + sep + List(3) { "**" }.joinToString(sep)
                out = out.replace(written, masked, ignoreCase = true)
            }
        }
        return out
    }
}
