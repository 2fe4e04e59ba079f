package app.veltaza.domain

/**
 * ASTM F3411 Remote ID over Bluetooth: the service data of UUID FFFA holds the application code
 * 0x0D, a message counter, then one 25-byte message (Bluetooth 4 legacy advertising) or a message
 * pack of several (Bluetooth 5). Each message opens with a byte whose high nibble is its type.
 * Only the fields the app reads are taken: the Basic ID's UAS ID and UA type, the Location/Vector's
 * status, position, altitude, track and speed, the Self-ID's description, an Authentication page's
 * header, and the System message's operator position. Multi-byte values are little-endian.
 */
object AstmRid {

    /** The service data UUID of Remote ID over Bluetooth. */
    private const val UUID = "FFFA"

    private const val APP_CODE = 0x0D
    private const val SIZE = 25

    // Message types.
    private const val BASIC_ID = 0x0
    private const val LOCATION = 0x1
    private const val AUTH = 0x2
    private const val SELF_ID = 0x3
    private const val SYSTEM = 0x4
    private const val PACK = 0xF

    /**
     * What one advertisement said; null fields were not in it. [described] tells that a Self-ID
     * message came, so its emergency text (or the lack of one) replaces the one before.
     */
    data class Frame(
        val uasId: String? = null,
        val uaType: Int? = null,
        val status: Int? = null,
        val location: PayloadLocation = PayloadLocation(),
        val selfId: String? = null,
        val emergencyText: String? = null,
        val described: Boolean = false,
        val auth: RemoteIdAuth? = null,
    ) {
        /**
         * [fresh] with this frame's fields, each field the frame lacks kept from [old] (the radio
         * so far), since a Bluetooth 4 craft sends its messages one advertisement at a time. A new
         * position is stamped [now]; authentication pages go onto the page 0 kept before.
         */
        fun onto(fresh: Sighting, old: Sighting?, now: Long): Sighting {
            val here = PayloadLocation.validCoord(location.lat, location.lon)
            val op = PayloadLocation.validCoord(location.opLat, location.opLon)
            return fresh.copy(
                payloadUasId = uasId ?: old?.payloadUasId,
                payloadAircraft = uaType?.let(::uaTypeName) ?: old?.payloadAircraft,
                payloadSelfId = selfId ?: old?.payloadSelfId,
                payloadLat = if (here) location.lat else old?.payloadLat,
                payloadLon = if (here) location.lon else old?.payloadLon,
                payloadAlt = if (here) location.alt else old?.payloadAlt,
                payloadHeading = if (here) location.headingDeg else old?.payloadHeading,
                payloadSpeed = if (here) location.speedMps else old?.payloadSpeed,
                payloadAt = if (here) now else old?.payloadAt,
                payloadOpLat = if (op) location.opLat else old?.payloadOpLat,
                payloadOpLon = if (op) location.opLon else old?.payloadOpLon,
                payloadOpKind = if (op) location.opLocType else old?.payloadOpKind,
                payloadStatus = status ?: old?.payloadStatus,
                payloadEmergencyText = if (described) emergencyText else old?.payloadEmergencyText,
                payloadAuth = auth?.onto(old?.payloadAuth) ?: old?.payloadAuth,
            )
        }
    }

    /** The Remote ID messages of an advertisement's service data; an empty frame when it has none. */
    fun read(serviceData: List<ServiceDataRecord>): Frame {
        var frame = Frame()
        for (record in serviceData) {
            if (!record.uuid.equals(UUID, ignoreCase = true)) continue
            val b = hex(record.dataHex) ?: continue
            if (b.size < 2 + SIZE || u8(b, 0) != APP_CODE) continue
            frame = message(frame, b, 2)
        }
        return frame
    }

    /** [frame] with the message at [at] in [b]; a pack gives each of its messages in turn. */
    private fun message(frame: Frame, b: ByteArray, at: Int): Frame {
        if (at + SIZE > b.size) return frame
        val flags = u8(b, at + 1)
        return when (u8(b, at) shr 4) {
            BASIC_ID -> {
                val id = text(b, at + 2, 20)
                // A serial number (ID type 1) wins over the session or registration ids beside it.
                if (id == null || (frame.uasId != null && flags shr 4 != 1)) frame
                else frame.copy(uasId = id, uaType = flags and 0x0F)
            }
            LOCATION -> frame.copy(status = flags shr 4, location = frame.location.copy(
                lat = i32(b, at + 5).takeIf { it != 0 }?.let { it / 1e7 },
                lon = i32(b, at + 9).takeIf { it != 0 }?.let { it / 1e7 },
                // Half metres above -1000 m, 0 meaning unknown; the pressure altitude stands in
                // for a missing geodetic one.
                alt = (u16(b, at + 15).takeIf { it != 0 } ?: u16(b, at + 13).takeIf { it != 0 })?.let { it * 0.5 - 1000.0 },
                // Degrees 0..179, the east-west bit adding 180; above 359 is unknown.
                headingDeg = (u8(b, at + 2) + if (flags and 0x02 != 0) 180 else 0).takeIf { it < 360 }?.toDouble(),
                // 0.25 m/s steps, or with the multiplier bit 0.75 m/s steps above 63.75; 255 is unknown.
                speedMps = u8(b, at + 3).takeIf { it != 255 }?.let { if (flags and 0x01 != 0) it * 0.75 + 63.75 else it * 0.25 },
            ))
            // A pack's first page is kept: page 0 carries the header the others lack.
            AUTH -> if (frame.auth != null) frame else {
                val page = flags and 0x0F
                frame.copy(auth = if (page == 0) RemoteIdAuth(
                    type = flags shr 4, page = 0, lastPage = u8(b, at + 2), length = u8(b, at + 3),
                    timestamp = i32(b, at + 4).toLong() and 0xFFFFFFFFL,
                ) else RemoteIdAuth(type = flags shr 4, page = page))
            }
            // Description type 0 is text, 1 an emergency description; others are left out.
            SELF_ID -> when (flags) {
                0 -> frame.copy(selfId = text(b, at + 2, 23) ?: frame.selfId, described = true)
                1 -> frame.copy(emergencyText = text(b, at + 2, 23), described = true)
                else -> frame
            }
            SYSTEM -> frame.copy(location = frame.location.copy(
                opLat = i32(b, at + 2).takeIf { it != 0 }?.let { it / 1e7 },
                opLon = i32(b, at + 6).takeIf { it != 0 }?.let { it / 1e7 },
                // 0 takeoff, 1 live, 2 fixed, as OperatorLoc counts them.
                opLocType = flags and 0x03,
            ))
            PACK -> {
                if (u8(b, at + 1) != SIZE) return frame
                var packed = frame
                for (i in 0 until minOf(u8(b, at + 2), 9)) packed = message(packed, b, at + 3 + i * SIZE)
                packed
            }
            else -> frame
        }
    }

    /** The UA type's name; 0 (none declared) and unknown values give null. */
    private fun uaTypeName(type: Int): String? = UA_TYPES.getOrNull(type - 1)

    private val UA_TYPES = listOf(
        "Aeroplane", "Helicopter or multirotor", "Gyroplane", "Hybrid lift", "Ornithopter", "Glider",
        "Kite", "Free balloon", "Captive balloon", "Airship", "Free fall or parachute", "Rocket",
        "Tethered powered aircraft", "Ground obstacle", "Other",
    )

    /** ASCII text padded with NULs or spaces; blank gives null. */
    private fun text(b: ByteArray, at: Int, len: Int): String? =
        String(b, at, len, Charsets.US_ASCII).replace("\u0000", "").trim().ifEmpty { null }

    private fun u8(b: ByteArray, at: Int): Int = b[at].toInt() and 0xFF

    private fun u16(b: ByteArray, at: Int): Int = u8(b, at) or (u8(b, at + 1) shl 8)

    private fun i32(b: ByteArray, at: Int): Int = u16(b, at) or (u16(b, at + 2) shl 16)

    private fun hex(dataHex: String): ByteArray? {
        val clean = dataHex.filter { it.isLetterOrDigit() }
        if (clean.length % 2 != 0) return null
        return runCatching { ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() } }.getOrNull()
    }
}
