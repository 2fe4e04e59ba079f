package app.veltaza.domain

/**
 * The French Direct Remote ID plate, carried in a vendor-specific IE.
 *
 * The IE data is a run of type-length-value items: a 1-byte type, a 1-byte length, then the value.
 * Multi-byte values are big-endian. Items whose length does not match their type are ignored.
 */
object FrenchRid {

    /** OUI of the vendor IE carrying a French plate. */
    const val OUI = "6A:5C:35"

    /** Vendor-specific sub-type carrying a French plate. */
    const val VS_TYPE = 1

    // French RID message types.
    private const val T_VERSION = 0x01
    private const val T_ID = 0x02        // trigram (3) + model (3) + serial
    private const val T_CTA = 0x03       // UTF-8 CTA code
    private const val T_LAT = 0x04
    private const val T_LON = 0x05
    private const val T_ALT = 0x06
    private const val T_HEIGHT = 0x07    // height above takeoff, signed 16-bit metres
    private const val T_OP_LAT = 0x08    // operator takeoff latitude
    private const val T_OP_LON = 0x09
    private const val T_SPEED = 0x0A
    private const val T_COURSE = 0x0B

    data class FrenchId(val raw: String, val trigram: String, val model: String, val serial: String, val split: Boolean)

    data class Plate(
        val version: Int? = null,
        val trigram: String = "",
        val model: String = "",
        val serial: String = "",
        val frenchId: String = "",
        val splitId: Boolean = false,
        val cta: String = "",
        val heightM: Int? = null,
        val location: PayloadLocation = PayloadLocation(),
    ) {
        val present: Boolean
            get() = version != null || frenchId.isNotBlank() || cta.isNotBlank() || heightM != null
                || location.lat != null || location.lon != null || location.alt != null
                || location.opLat != null || location.headingDeg != null || location.speedMps != null

        /** True when the plate carries a valid operator takeoff position. */
        fun takeoffHere(): Boolean = PayloadLocation.validCoord(location.opLat, location.opLon)

        /**
         * A valid takeoff position on the plate takes precedence over the operator-location label.
         */
        fun operatorLabel(operatorId: Int?): String =
            if (takeoffHere()) LanguageText.text("rid.french.takeoff") else OperatorLoc.label(operatorId)

        /** The French identifier; a split one is formatted from its trigram, model and serial. */
        fun identifier(masked: Boolean): String? {
            if (frenchId.isBlank()) return null
            if (!splitId) return frenchId
            // An empty serial stays empty rather than being shown as masked.
            val serial = if (masked && serial.isNotEmpty()) "masked" else serial
            // trim removes the spaces the template leaves when some parts are empty.
            return LanguageText.text(
                "rid.french.id.value",
                mapOf("trigram" to trigram, "model" to model, "serial" to serial),
            ).trim()
        }

        /** The French plate fields with their own labels, in display order. */
        fun lines(masked: Boolean): List<Pair<String, String>> {
            // present also counts CTA and location, so a present plate can still give an empty
            // list.
            if (!present) return emptyList()
            val out = ArrayList<Pair<String, String>>(3)
            if (version != null) out += LanguageText.text("rid.french.version") to version.toString()
            val id = identifier(masked)
            if (id != null) out += LanguageText.text("rid.french.id") to id
            if (heightM != null) out += LanguageText.text("rid.french.height") to "$heightM m"
            return out
        }

        /** Explanatory note, only when a French plate is present. */
        fun note(): String? = if (present) LanguageText.text("rid.french.note") else null
    }

    /** True for a vendor IE carrying a French plate. */
    fun isPlate(ie: VendorIeRecord): Boolean =
        ie.oui.equals(OUI, ignoreCase = true) && ie.type == VS_TYPE

    /**
     * All French plates in this frame combined into one. Where a later plate has a value, it wins
     * over the earlier ones.
     */
    fun fromFacts(facts: RadioFacts): Plate {
        var merged: Plate? = null
        for (ie in facts.vendorIes) {
            if (!isPlate(ie)) continue
            val plate = parse(ie.dataHex)
            // merge prefers its receiver, so each newer plate is the receiver and its values win
            // over all earlier plates.
            merged = if (merged == null) plate else plate.merge(merged)
        }
        // A frame with no French plate IE gives an empty plate whose present is false.
        return merged ?: Plate()
    }

    /**
     * Prefers this plate's values, falling back to [other]'s. The identity parts are taken together
     * from whichever side carries the French identifier.
     */
    private fun Plate.merge(other: Plate): Plate {
        // Trigram, model, serial and splitId come from the same side as the identifier, so parts
        // from two different IDs are never mixed.
        val id = frenchId.ifBlank { other.frenchId }
        val blank = frenchId.isBlank()
        val cta = cta.ifBlank { other.cta }
        // The location's idText and cta are rebuilt from the merged identifier and CTA, not kept
        // from either side.
        return Plate(
            version = version ?: other.version,
            trigram = if (!blank) trigram else other.trigram,
            model = if (!blank) model else other.model,
            serial = if (!blank) serial else other.serial,
            frenchId = id,
            splitId = if (!blank) splitId else other.splitId,
            cta = cta,
            heightM = heightM ?: other.heightM,
            location = location.mergeSticky(other.location).copy(
                idText = id.takeIf { it.isNotBlank() } ?: cta.takeIf { it.isNotBlank() },
                cta = cta.takeIf { it.isNotBlank() }?.let(Cta2063::label)?.takeIf { it.isNotBlank() },
                takeoffAtOperator = false,
            ),
        )
    }

    /**
     * Parse one French plate's type-length-value items. Unknown types are skipped by their length;
     * data that is not decodable hex gives an empty plate.
     */
    private fun parse(dataHex: String): Plate {
        val b = hex(dataHex) ?: return Plate()
        var i = 0
        var version: Int? = null
        var id: FrenchId? = null
        var cta = ""
        var heightM: Int? = null
        var lat: Double? = null
        var lon: Double? = null
        var alt: Double? = null
        var opLat: Double? = null
        var opLon: Double? = null
        var speed: Double? = null
        var course: Double? = null

        // An item needs at least its 2 header bytes; a lone trailing byte is ignored.
        while (i + 2 <= b.size) {
            val type = b[i].toInt() and 0xFF
            val len = b[i + 1].toInt() and 0xFF
            val start = i + 2
            // A truncated item ends parsing, but items already read are kept.
            if (start + len > b.size) break
            val v = b.copyOfRange(start, start + len)
            // The cursor moves past every item, even one whose length does not match its type.
            i += len + 2

            when (type) {
                T_VERSION -> if (v.size == 1) version = v[0].toInt() and 0xFF
                T_ID -> id = readId(v)
                T_CTA -> {
                    val text = text(v)
                    if (text.isNotEmpty()) cta = text
                }
                // Signed degrees times 100000, so a raw 4885000 gives 48.85 and a negative value
                // gives south or west.
                T_LAT -> if (v.size == 4) lat = i32be(v) / 1e5
                T_LON -> if (v.size == 4) lon = i32be(v) / 1e5
                T_ALT -> if (v.size == 2) alt = i16be(v).toDouble()
                T_HEIGHT -> if (v.size == 2) heightM = i16be(v)
                T_OP_LAT -> if (v.size == 4) opLat = i32be(v) / 1e5
                T_OP_LON -> if (v.size == 4) opLon = i32be(v) / 1e5
                // A single unsigned byte, so speeds range from 0 to 255.
                T_SPEED -> if (v.size == 1) speed = (v[0].toInt() and 0xFF).toDouble()
                T_COURSE -> if (v.size == 2) {
                    val deg = u16be(v)
                    // The course is unsigned 16-bit, so only the values 0 to 359 are kept.
                    if (deg in 0..359) course = deg.toDouble() // out-of-range courses are ignored
                }
                else -> Unit // unknown types are skipped
            }
        }

        // Operator coordinates and opLocType are kept only as a valid pair; otherwise both are
        // null.
        val takeoff = PayloadLocation.validCoord(opLat, opLon)
        // The location's idText falls back to the CTA code when there is no identifier, but the
        // plate's frenchId stays empty.
        val frenchId = id?.raw?.takeIf { it.isNotBlank() } ?: cta.takeIf { it.isNotBlank() }
        return Plate(
            version = version,
            trigram = id?.trigram ?: "",
            model = id?.model ?: "",
            serial = id?.serial ?: "",
            frenchId = id?.raw ?: "",
            splitId = id != null && id.split,
            cta = cta,
            heightM = heightM,
            location = PayloadLocation(
                lat = lat, lon = lon, alt = alt,
                opLat = opLat.takeIf { takeoff }, opLon = opLon.takeIf { takeoff },
                opLocType = if (takeoff) 0 else null,
                idText = frenchId?.takeIf { it.isNotBlank() },
                cta = cta.takeIf { it.isNotBlank() }?.let(Cta2063::label)?.takeIf { it.isNotBlank() },
                headingDeg = course, speedMps = speed,
                takeoffAtOperator = false,
            ),
        )
    }

    // A 3-byte trigram, a 3-byte model, then the serial; shorter values are kept only as raw text.
    private fun readId(v: ByteArray): FrenchId {
        val raw = text(v)
        // With fewer than 6 bytes there are no trigram and model parts, so the value is not split.
        if (v.size < 6) return FrenchId(raw, "", "", "", split = false)
        val tri = text(v.copyOfRange(0, 3))
        val mod = text(v.copyOfRange(3, 6))
        val ser = text(v.copyOfRange(6, v.size))
        return FrenchId(raw, tri, mod, ser, split = true)
    }

    /**
     * UTF-8 text with trailing NUL padding dropped and any remaining NULs removed.
     */
    private fun text(v: ByteArray): String {
        var end = v.size
        // An all-NUL value gives an empty string.
        while (end > 0 && v[end - 1].toInt() == 0) end--
        if (end == 0) return ""
        return String(v, 0, end, Charsets.UTF_8).replace("\u0000", "")
    }

    private fun i32be(v: ByteArray): Int =
        ((v[0].toInt() and 0xFF) shl 24) or
            ((v[1].toInt() and 0xFF) shl 16) or
            ((v[2].toInt() and 0xFF) shl 8) or
            (v[3].toInt() and 0xFF)

    private fun i16be(v: ByteArray): Int {
        val u = u16be(v)
        // 0xFFFE reads as 65534, which becomes 65534 - 65536 = -2.
        return if (u >= 0x8000) u - 0x10000 else u
    }

    private fun u16be(v: ByteArray): Int =
        ((v[0].toInt() and 0xFF) shl 8) or (v[1].toInt() and 0xFF)

    private fun hex(dataHex: String): ByteArray? {
        // Separators such as colons or spaces are dropped. Odd-length or non-hex input gives null.
        val clean = dataHex.filter { it.isLetterOrDigit() }
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        return try {
            ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        } catch (_: NumberFormatException) {
            null
        }
    }
}
