package app.veltaza.domain

/**
 * One radio as the scan holds it: a BLE advertiser or a Wi-Fi access point, keyed by [key]
 * ("ble:<mac>" / "wifi:<bssid>"), with its readings this session, the raw advertisement, the
 * decoded facts ([facts]) and what a Remote ID payload advertised (the payload* fields).
 *
 * RSSI fields hold [Rssi.UNMEASURED] for scans that missed the radio; times are epoch ms.
 */
data class Sighting(
    val key: String,
    val kind: RadioKind,
    val mac: String,
    /** The advertised name or SSID; "" when none. */
    val name: String = "",
    /** The latest reading. */
    val rssi: Int = Rssi.UNMEASURED,
    /** The weakest and loudest readings this session. */
    val rssiMin: Int = rssi,
    val rssiMax: Int = rssi,
    /** Readings per scan, oldest first; a missed scan holds [Rssi.UNMEASURED]. */
    val rssiHistory: List<RssiSample> = emptyList(),
    val firstSeen: Long = 0L,
    val lastSeen: Long = firstSeen,
    /** Advertisements or beacons heard. */
    val hitCount: Int = 0,
    /** Not heard for longer than the hold, but still listed. */
    val gone: Boolean = false,
    /** Ids of the signatures this radio matches. */
    val fleetIds: Set<String> = emptySet(),
    /** The IEEE owner of the address prefix, when the address is not randomized. */
    val vendor: String? = null,
    val randomized: Boolean = false,
    val hiddenSsid: Boolean = false,
    /** Wi-Fi channel and centre frequency; 0 when not known. */
    val channel: Int = 0,
    val frequencyMhz: Int = 0,
    val serviceUuids: List<String> = emptyList(),
    /** The single manufacturer record older sightings carry instead of [RadioFacts.mfgRecords]. */
    val manufacturerId: Int? = null,
    val manufacturerDataHex: String = "",
    /** Vendor IE OUIs, for sightings that kept no full [RadioFacts.vendorIes] records. */
    val vendorIeOuis: List<String> = emptyList(),
    /** The raw advertisement as hex. */
    val rawHex: String = "",
    val facts: RadioFacts = RadioFacts(),
    /** The phone's fix when the radio was last heard. */
    val latitude: Double? = null,
    val longitude: Double? = null,
    /** On-air spans, oldest first. */
    val presence: List<PresenceSpan> = emptyList(),
    /** Phone fixes tagged with the reading heard there. */
    val gpsTrail: List<GpsSample> = emptyList(),
    /** The SmartTag privacy id that links rotating addresses of one tag. */
    val smartTagId: String? = null,
    /** Chips of decoded live data (sensor readings, owner state). */
    val liveDecode: List<LiveDecodeChip> = emptyList(),
    val payloadUasId: String? = null,
    val payloadSelfId: String? = null,
    /** The aircraft description the payload gave. */
    val payloadAircraft: String? = null,
    val payloadLat: Double? = null,
    val payloadLon: Double? = null,
    val payloadAlt: Double? = null,
    val payloadHeading: Double? = null,
    val payloadSpeed: Double? = null,
    /** When the payload position was heard. */
    val payloadAt: Long? = null,
    val payloadOpLat: Double? = null,
    val payloadOpLon: Double? = null,
    /** The declared operator location type, see [OperatorLoc]. */
    val payloadOpKind: Int? = null,
    /** The Remote ID operational status; 3 is an emergency. */
    val payloadStatus: Int? = null,
    val payloadEmergencyText: String? = null,
    val payloadAuth: RemoteIdAuth? = null,
    /** Advertised aircraft positions, oldest first. */
    val payloadTrail: List<GpsSample> = emptyList(),
    /** A placeholder for a radio known only from memory, not heard this session. */
    val isRemembered: Boolean = false,
) {
    /**
     * The placeholder form that [PlaceReport.remembered] builds: signal and counts under their
     * stored names, [co] the phone's fix. Arguments with no field here (scan and strip counts,
     * legacy flag, identifier and address set) are accepted and dropped, since a remembered radio
     * carries none of them.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        key: String,
        radio: RadioKind,
        mac: String,
        name: String,
        lastRssi: Int,
        bestRssi: Int,
        worstRssi: Int,
        seenCount: Int,
        stripRssiAvg: Int,
        co: GpsSample?,
        randomized: Boolean,
        legacy: Boolean,
        adHex: List<String>,
        vendor: String?,
        identifierKind: String,
        identifier: String,
        identifierRaw: String,
        firstSeen: Long,
        lastSeen: Long,
        detections: Int,
        addresses: Set<String>,
        advHistory: List<RssiSample>,
        rssiTrend: List<PresenceSpan>,
        isRemembered: Boolean,
    ) : this(
        key = key, kind = radio, mac = mac, name = name,
        rssi = lastRssi, rssiMin = worstRssi, rssiMax = bestRssi, rssiHistory = advHistory,
        firstSeen = firstSeen, lastSeen = lastSeen, hitCount = detections,
        vendor = vendor, randomized = randomized, rawHex = adHex.joinToString(""),
        latitude = co?.lat, longitude = co?.lon, presence = rssiTrend, isRemembered = isRemembered,
    )

    /** The IEEE prefix of the address, e.g. "AA:BB:CC". */
    val oui: String get() = MacUtil.prefixBytes(mac)

    /**
     * The list title: the name, then the matched signature names, e.g. "Tag 7 · Tile"; the
     * signature names alone for a nameless radio, else "unnamed LE" or "hidden".
     */
    fun listTitle(signatureNames: List<String>): String = titleOf(name, signatureNames)

    /**
     * The text of one list line: a non-blank [label] (the user's name for the radio) stands in for
     * the advertised name.
     */
    fun listLineText(line: ListLine, signatureNames: List<String>, label: String?): String {
        val own = label?.trim()?.takeIf { it.isNotEmpty() }
        return when (line) {
            ListLine.ADVERTISED_NAME -> own ?: name.trim().ifEmpty { placeholder() }
            ListLine.NAME_AND_TYPE -> titleOf(own ?: name, signatureNames)
            ListLine.MAC -> mac
            ListLine.NONE -> ""
        }
    }

    /** The name a report gives: the user's custom name for [key], else the advertised name or the placeholder. */
    fun reportName(customNames: Map<String, String>): String =
        customNames[key]?.trim()?.takeIf { it.isNotEmpty() } ?: name.trim().ifEmpty { placeholder() }

    /** Short state words for a list row, e.g. "lost · hidden"; "" when there are none. */
    fun statusCrumbs(): String = listOfNotNull(
        "lost".takeIf { gone },
        LanguageText.text("report.hidden").takeIf { hiddenSsid },
    ).joinToString(" · ")

    /**
     * Direction of the last readings: the mean of the newest three measured samples against the
     * three before them. Steps of 3 dB and 8 dB split flat, up or down, and fast; a gone radio or
     * fewer than four measured samples give [RssiTrend.UNKNOWN].
     */
    fun rssiTrend(): RssiTrend {
        val heard = rssiHistory.map { it.rssi }.filter(Rssi::measured)
        if (gone || heard.size < 4) return RssiTrend.UNKNOWN
        val recent = heard.takeLast(3)
        val before = heard.dropLast(3).takeLast(3)
        val delta = recent.average() - before.average()
        return when {
            delta >= 8 -> RssiTrend.UP_FAST
            delta >= 3 -> RssiTrend.UP
            delta <= -8 -> RssiTrend.DOWN_FAST
            delta <= -3 -> RssiTrend.DOWN
            else -> RssiTrend.FLAT
        }
    }

    /**
     * The level the list sorts by: the latest reading for [StrengthSort.INSTANT], the mean of the
     * measured samples in the last [windowMs] for [StrengthSort.AVERAGE]. Unmeasured ranks below
     * every reading ([Rssi.rank]).
     */
    fun sortRssi(sort: StrengthSort, windowMs: Long, now: Long): Int {
        if (sort == StrengthSort.INSTANT) return Rssi.rank(rssi)
        val inWindow = rssiHistory.filter { it.at >= now - windowMs && Rssi.measured(it.rssi) }
        return if (inWindow.isEmpty()) Rssi.rank(rssi) else Math.round(inWindow.map { it.rssi }.average()).toInt()
    }

    private fun titleOf(own: String, signatureNames: List<String>): String {
        val sigs = signatureNames.map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(", ")
        val n = own.trim()
        return when {
            n.isNotEmpty() && sigs.isNotEmpty() -> "$n · $sigs"
            n.isNotEmpty() -> n
            sigs.isNotEmpty() -> sigs
            else -> placeholder()
        }
    }

    private fun placeholder(): String =
        if (kind == RadioKind.WIFI) LanguageText.text("report.hidden") else "unnamed LE"
}
