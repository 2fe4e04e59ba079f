package app.veltaza.domain

/**
 * Readable labels for the standard vendor IEs published under the Wi-Fi Alliance
 * and Microsoft OUIs.
 */
object VendorIeLabel {
    /**
     * The readable lead for one IE - the standard element label when there is one,
     * otherwise `label` (or `unknown` when it is null) followed by `extraPhrase`.
     */
    fun lead(
        ie: VendorIeRecord,
        label: String?,
        unknown: String,
        extraPhrase: String,
    ): String = element(ie) ?: "${label ?: unknown} $extraPhrase"

    /** The standard label for this element, or null when it isn't one of the known ones. */
    fun element(ie: VendorIeRecord): String? {
        // A negative type can never match a known element, so no label applies.
        if (ie.type < 0) return null
        // Separators and case are dropped, so "50:6f:9a" and "506F9A" both match.
        val oui = ie.oui.filter { it.isLetterOrDigit() }.uppercase()
        return when (oui) {
            "506F9A" -> alliance(ie.type)
            "0050F2" -> microsoft(ie.type, firstByte(ie.dataHex))
            else -> null
        }
    }

    private fun alliance(type: Int): String? = when (type) {
        9 -> "Wi-Fi Direct. $ALLIANCE"
        10 -> "Miracast (Wi-Fi Display). $ALLIANCE"
        16 -> "Hotspot 2.0. $ALLIANCE"
        22 -> "MBO-OCE. $ALLIANCE"
        27 -> "EasyMesh (Multi-AP). $ALLIANCE"
        28 -> "OWE transition. $ALLIANCE"
        else -> null
    }

    private fun microsoft(type: Int, leadByte: Int?): String? = when (type) {
        1 -> "WPA. $MICROSOFT"
        // For type 2, a missing first byte or one other than 0 or 1 gets the generic WMM label.
        2 -> when (leadByte) {
            0 -> "WMM information (Wi-Fi Multimedia). $MICROSOFT"
            1 -> "WMM parameters (Wi-Fi Multimedia). $MICROSOFT"
            else -> "WMM (Wi-Fi Multimedia). $MICROSOFT"
        }
        4 -> "WPS (Wi-Fi Protected Setup). $MICROSOFT"
        else -> null
    }

    /** The first byte of the body, hex-decoded - null when it has fewer than two digits or they aren't hex. */
    private fun firstByte(dataHex: String): Int? {
        // Separators go first, so "dd 01" yields "dd", which is 221.
        val hex = dataHex.filter { it.isLetterOrDigit() }
        if (hex.length < 2) return null
        // Non-hex letters survive the filter, so a body like "g1" gives null here.
        return hex.substring(0, 2).toIntOrNull(16)
    }

    private const val ALLIANCE = "Standard element from the Wi-Fi Alliance, not one product."
    private const val MICROSOFT = "Standard element under Microsoft's OUI, not a Microsoft device."
}
