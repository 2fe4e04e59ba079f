package app.veltaza.domain

/**
 * Samsung SmartTag beacons, parsed from the service-data frame on UUID 0xFD5A.
 *
 * The parse reads state, aging counter, battery, UWB and the 8-byte privacy id.
 */
object SmartTag {

    data class Read(
        val state: String?,       // "With owner" / "Separated from owner" / "…away more than 24 h" / null
        val separated: Boolean,   // not with the owner
        val aging: Int,           // 24-bit aging counter
        val battery: String,      // "Very low" / "Low" / "Medium" / "Full"
        val uwb: String,          // "UWB" / "No UWB"
        val privacyId: String,    // 8-byte id, hex upper-case
    )

    /** True for the 0xFD5A service UUID, short or full form. */
    fun isService(uuid: String): Boolean {
        val u = uuid.filter { it.isLetterOrDigit() }.uppercase()
        /**
         * This matches the 128-bit form once dashes are stripped, as in
         * 0000FD5A-0000-1000-8000-00805F9B34FB.
         */
        return u == "FD5A" || (u.length == 32 && u.startsWith("0000FD5A"))
    }

    /** Parse the SmartTag frame from a sighting's service data; null if absent or malformed. */
    fun read(device: Sighting): Read? {
        for (e in device.facts.serviceData) {
            if (isService(e.uuid)) {
                val r = parse(e.dataHex)
                if (r != null) return r
            }
        }
        return null
    }

    /**
     * The id to link this device's history by, or null if it should not link.
     * Without 0xFD5A service data the sighting's own SmartTag id is used; otherwise
     * the privacy id of the first parseable frame, only when the tag is separated.
     */
    fun separatedId(device: Sighting): String? {
        val findMy = device.facts.serviceData.filter { isService(it.uuid) }
        // With no 0xFD5A frame at all, this falls back to the stored id, which may itself be null.
        if (findMy.isEmpty()) return device.smartTagId
        // Only the first frame that parses decides the result, so a later separated frame is never
        // used.
        val r = findMy.firstNotNullOfOrNull { parse(it.dataHex) }
        return if (r != null && r.separated) r.privacyId else null
    }

    /** Parse the frame in its hex-encoded service-data form; null if absent or not a SmartTag frame. */
    fun parse(hex: String): Read? {
        val b = hexBytes(hex) ?: return null
        // Thirteen bytes are needed: flags at 0, aging at 1..3, privacy id at 4..11 and battery at
        // 12.
        if (b.size < 13) return null
        val flags = b[0].toInt() and 0xFF
        // The top five bits must read 00010; any other value is not taken as a SmartTag frame, and
        // the low three bits carry the state.
        if ((flags and 0xF8) != 0x10) return null
        val state = when (flags and 0x07) {
            1 -> "Separated from owner"
            2 -> "Separated from owner"
            3 -> "Separated from owner, away more than 24 h"
            4 -> "With owner"
            5 -> "With owner"
            6 -> "With owner"
            else -> null
        }
        val separated = (flags and 0x07).let { it == 1 || it == 2 || it == 3 }
        // Little-endian, so bytes 01 02 03 give 0x030201 = 197121.
        val aging = (b[1].toInt() and 0xFF) or ((b[2].toInt() and 0xFF) shl 8) or
            ((b[3].toInt() and 0xFF) shl 16)
        val privacyId = buildString {
            for (i in 4..11) append("%02X".format(b[i].toInt() and 0xFF))
        }
        val bat = b[12].toInt()
        val battery = when (bat and 0x03) {
            0 -> "Very low"
            1 -> "Low"
            2 -> "Medium"
            else -> "Full"
        }
        val uwb = if ((bat and 0x04) != 0) "UWB" else "No UWB"
        return Read(state, separated, aging, battery, uwb, privacyId)
    }

    /** Hex string -> bytes, or null if it is empty or of odd length. */
    private fun hexBytes(hex: String): ByteArray? {
        val h = hex.filter { it.isLetterOrDigit() }
        if (h.isEmpty() || h.length % 2 != 0) return null
        return ByteArray(h.length / 2) { h.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /**
     * The sightings to follow. Sightings sharing a SmartTag id are pooled into one entity per id;
     * untagged ones pass through unchanged. When none carries an id the list is returned as is.
     */
    fun poolForFollow(trackers: List<Sighting>): List<Sighting> {
        if (trackers.none { !it.smartTagId.isNullOrEmpty() }) return trackers
        val byTag = LinkedHashMap<String, MutableList<Sighting>>()
        for (d in trackers) {
            val id = d.smartTagId
            if (!id.isNullOrEmpty()) byTag.getOrPut(id) { mutableListOf() }.add(d)
        }
        val folded = HashSet<String>()
        // The pooled entity takes the list position of the id's first sighting, and later
        // sightings with that id are dropped.
        return trackers.mapNotNull { d ->
            val id = d.smartTagId
            if (id.isNullOrEmpty()) {
                d
            } else if (folded.add(id)) {
                val group = byTag.getValue(id)
                if (group.size == 1) group[0] else pooled(group)
            } else {
                null
            }
        }
    }

    /** Merges a group into its earliest sighting: widest time span, measured RSSI range, joined GPS trail. */
    private fun pooled(group: List<Sighting>): Sighting {
        // Every group in byTag holds at least one sighting, so minBy cannot throw here.
        val first = group.minBy { it.firstSeen }
        // Unmeasured RSSI values are ignored, and the first sighting's value is kept when none is
        // measured.
        val best = group.map { it.rssiMax }.filter { Rssi.measured(it) }.maxOrNull() ?: first.rssiMax
        return first.copy(
            firstSeen = group.minOf { it.firstSeen },
            lastSeen = group.maxOf { it.lastSeen },
            rssi = best,
            rssiMax = best,
            rssiMin = group.map { it.rssiMin }.filter { Rssi.measured(it) }.minOrNull() ?: first.rssiMin,
            gpsTrail = group.flatMap { it.gpsTrail }.distinctBy { Triple(it.at, it.lat, it.lon) }.sortedBy { it.at },
        )
    }
}
