package app.veltaza.domain

/**
 * Proposes new signatures from the log: the radios that no signature of the catalog matches are
 * grouped by the on-air id they share, and each group of at least [MIN_RADIOS] distinct radios
 * becomes a [SignatureCandidate] whose one rule is that id.
 */
object SignatureCandidates {

    /** Distinct radios a shared id needs before it is proposed. */
    private const val MIN_RADIOS = 2

    /** Names listed per candidate; the rest are counted in [SignatureCandidate.extraCount]. */
    private const val EXAMPLES = 3

    /** Vendor IE OUIs that nearly every access point carries (WPS/WMM, Wi-Fi Alliance, RSN), so they name no family. */
    private val COMMON_IE_OUIS = setOf("0050F2", "506F9A", "000FAC")

    private val HOUSE_WORDS = listOf("home", "house", "family", "apartment", "guest", "'s ", "\u2019s ")

    /** Name heads that phones, computers and Bluetooth stacks give every unit, so they name no product. */
    private val RESERVED_HEADS = setOf("iphone", "ipad", "macbook", "galaxy", "pixel", "android", "desktop", "laptop", "bluetooth", "ble", "bt", "unknown")

    /** Services every BLE device may serve (generic access and attribute, device information, battery), so they tell no family apart. */
    private val GENERIC_SERVICES = setOf("1800", "1801", "180A", "180F")

    /**
     * Sorts the unmatched radios of [radios] into families. A radio with nothing to share is
     * counted as skipped: randomized (only a changing address), house-like (a home network's
     * name) or other; so is a lone radio whose id no other radio shares.
     */
    fun analyze(radios: List<LogRadio>, fleets: List<Fleet>): CandidateReport {
        val unmatched = radios.filter { signatureIds(sightingOf(it), fleets).isEmpty() }
        var randomized = 0
        var houseLike = 0
        var other = 0
        val groups = LinkedHashMap<MatchRule, MutableList<LogRadio>>()
        for (r in unmatched) {
            val rule = sharedRule(r)
            when {
                rule != null -> groups.getOrPut(rule) { mutableListOf() } += r
                isHouseLikeName(r.name) -> houseLike++
                r.randomized -> randomized++
                else -> other++
            }
        }
        val families = groups.filter { (_, rs) -> rs.distinctBy { it.mac }.size >= MIN_RADIOS }
        other += groups.values.filter { rs -> rs.distinctBy { it.mac }.size < MIN_RADIOS }.sumOf { it.size }
        val candidates = families.entries
            .sortedByDescending { (_, rs) -> rs.distinctBy { it.mac }.size }
            .mapIndexed { i, (rule, rs) -> candidateOf(rule, rs, i) }
        return CandidateReport(
            families = candidates,
            uniqueRadios = radios.size,
            unmatchedRadios = unmatched.size,
            skippedRandomized = randomized,
            skippedHouseLike = houseLike,
            skippedOther = other,
        )
    }

    /**
     * How [selected] stands as a family among the radios heard now ([sightings]) and the radios of
     * the log ([log]): [FamilyVerdict.CATALOG] when a signature of [fleets] already matches it,
     * [FamilyVerdict.FAMILY] when at least [MIN_RADIOS] distinct unmatched radios share its id (as
     * [analyze] would group them), else [FamilyVerdict.SINGLE].
     */
    fun assessFamily(selected: Sighting, sightings: List<Sighting>, log: List<LogRadio>, fleets: List<Fleet>): SignatureFamilyHint {
        if (signatureIds(selected, fleets).isNotEmpty()) return SignatureFamilyHint(FamilyVerdict.CATALOG)
        val rule = sharedRule(radioOf(selected)) ?: return SignatureFamilyHint(FamilyVerdict.SINGLE)
        val macs = (sightings.map(::radioOf) + log)
            .filter { sharedRule(it) == rule && signatureIds(sightingOf(it), fleets).isEmpty() }
            .map { it.mac }.toSet() + selected.mac
        val verdict = if (macs.size >= MIN_RADIOS) FamilyVerdict.FAMILY else FamilyVerdict.SINGLE
        return SignatureFamilyHint(verdict, ruleShortLabel(rule), macs.size)
    }

    /** True for a name a home network or a person's device would carry rather than a product. */
    fun isHouseLikeName(name: String): Boolean {
        val n = " ${name.trim().lowercase()} "
        return name.isNotBlank() && HOUSE_WORDS.any { it in n }
    }

    /** True when the letters that open [name] ("iPhone" of "iPhone 13", "BT" of "BT-40") are a head of [RESERVED_HEADS]. */
    fun reservedNameHead(name: String): Boolean =
        name.trim().takeWhile { it.isLetter() }.lowercase() in RESERVED_HEADS

    /**
     * The shortest written form of a service [uuid] ("FD5A" for the full form on the Bluetooth
     * base), or null for a blank one or one of [GENERIC_SERVICES].
     */
    fun usefulServiceShort(uuid: String): String? =
        uuidAliases(uuid).minBy { it.length }.takeIf { it.isNotEmpty() && it !in GENERIC_SERVICES }

    /**
     * The id [r] shares with its family, strongest first: a BLE manufacturer record (company id
     * and first data byte), a BLE service, a Wi-Fi vendor IE, the name's head before its serial
     * digits, then the address prefix of a fixed address. Null when it has none of them.
     */
    private fun sharedRule(r: LogRadio): MatchRule? {
        if (r.kind == RadioKind.BLE) {
            r.manufacturerId?.let { id ->
                return MatchRule(RuleKind.MANUFACTURER_DATA, companyId = id, dataPrefixHex = hexOnly(r.manufacturerDataHex).take(2), radio = RadioKind.BLE)
            }
            r.serviceUuids.firstOrNull { usefulServiceShort(it) != null }?.let { return MatchRule(RuleKind.SERVICE_UUID, it.lowercase(), radio = RadioKind.BLE) }
        } else {
            r.vendorIeOuis.map(::hexOnly).firstOrNull { it !in COMMON_IE_OUIS }?.let {
                return MatchRule(RuleKind.VENDOR_IE_OUI, it, radio = RadioKind.WIFI)
            }
        }
        nameHead(r.name)?.takeIf { !isHouseLikeName(r.name) }?.let { return MatchRule(RuleKind.NAME_GLOB, it, radio = r.kind) }
        if (!r.randomized && !isHouseLikeName(r.name)) return MatchRule(RuleKind.OUI, MacUtil.prefixBytes(r.mac), radio = r.kind)
        return null
    }

    /** "Widget-01" gives "Widget-*" and "Widget" gives "Widget"; null without three letters before the digits. */
    private fun nameHead(name: String): String? {
        val n = name.trim()
        val digit = n.indexOfFirst { it.isDigit() }
        val head = if (digit < 0) n else n.substring(0, digit)
        if (head.count { it.isLetter() } < 3) return null
        return if (digit < 0) head else "$head*"
    }

    private fun candidateOf(rule: MatchRule, radios: List<LogRadio>, index: Int): SignatureCandidate {
        val distinct = radios.distinctBy { it.mac }
        val names = radios.map { it.name.trim() }.filter { it.isNotEmpty() }.distinct()
        val label = ruleShortLabel(rule)
        return SignatureCandidate(
            id = "c${index + 1}-${rule.kind.name.lowercase()}",
            proposedName = names.firstOrNull()?.let { nameHead(it)?.removeSuffix("*")?.trim(' ', '-', '_') } ?: label,
            kind = SignatureClass.OTHER,
            radioKind = radios.first().kind,
            distinctRadios = distinct.size,
            rules = listOf(rule),
            why = "${distinct.size} unmatched radios share $label.",
            examples = names.take(EXAMPLES),
            extraCount = (names.size - EXAMPLES).coerceAtLeast(0),
            notes = "Proposed from the log. Pattern match, not a person.",
            colorIndex = index.mod(Palette.fleet.size),
            radios = distinct,
        )
    }

    /** A live sighting as the log would fold it, so live and logged radios group alike. */
    private fun radioOf(s: Sighting) = LogRadio(
        key = s.key, kind = s.kind, mac = s.mac, name = s.name, hiddenSsid = s.hiddenSsid, vendor = s.vendor,
        randomized = s.randomized, rssi = s.rssi, hits = s.hitCount, firstSeen = s.firstSeen, lastSeen = s.lastSeen,
        channel = s.channel, frequencyMhz = s.frequencyMhz, manufacturerId = s.manufacturerId,
        manufacturerDataHex = s.manufacturerDataHex, serviceUuids = s.serviceUuids, vendorIeOuis = s.vendorIeOuis,
        capabilities = s.facts.capabilities.orEmpty(), signatures = s.fleetIds.toList(), lat = s.latitude, lon = s.longitude,
    )

    /** The log's radio as a sighting, so the catalog's rules judge it as they judge a live one. */
    private fun sightingOf(r: LogRadio) = Sighting(
        key = r.key, kind = r.kind, mac = r.mac, name = r.name, rssi = r.rssi, vendor = r.vendor,
        randomized = r.randomized, hiddenSsid = r.hiddenSsid, serviceUuids = r.serviceUuids,
        manufacturerId = r.manufacturerId, manufacturerDataHex = r.manufacturerDataHex, vendorIeOuis = r.vendorIeOuis,
    )
}
