package app.veltaza.domain

import java.util.Locale

/**
 * Plain-language readings of what a radio says about itself, for the detail screen, the hunt and
 * the share: how loud it is, what its address, flags, PHY, services and Wi-Fi security mean, and a
 * best guess at what kind of thing it is. Everything is read from the advertisement or beacon
 * alone, so each reading says what the radio claims, never who owns it.
 */
object DeviceExplain {
    /** A guess: the headline ("Probably a watch") and the reasons behind it. */
    data class Guess(val headline: String, val because: String)

    /** One clue toward a guess: what it points at, why, and how much it weighs (0–100). */
    data class Hint(val what: String, val why: String, val weight: Int)

    /** The level with its band, e.g. "-62 dBm · strong"; "Not available" for a missed reading. */
    fun rssiExplain(rssi: Int): String {
        if (!Rssi.measured(rssi)) return LanguageText.text("ui.rssi.not.available")
        val band = when {
            rssi >= -50 -> "ui.rssi.very.strong"
            rssi >= -60 -> "ui.rssi.strong"
            rssi >= -70 -> "ui.rssi.medium"
            rssi >= -80 -> "ui.rssi.weak"
            else -> "ui.rssi.very.weak"
        }
        return "$rssi dBm · ${LanguageText.text(band)}"
    }

    /**
     * What kind of address this is. A BLE radio is public, random (privacy) or anonymous (all
     * zeros); a Wi-Fi BSSID is universal or locally administered.
     */
    fun addressExplain(device: Sighting): String {
        val local = MacUtil.isLocallyAdministered(device.mac)
        val key = when {
            device.mac.none { it.isLetterOrDigit() && it != '0' } -> "explain.addr.anon"
            device.kind == RadioKind.WIFI -> if (local) "explain.addr.bssid" else "explain.addr.universal"
            device.randomized -> "explain.addr.random"
            local -> "explain.addr.local"
            else -> "explain.addr.public"
        }
        return LanguageText.text(key)
    }

    /**
     * Advertisement rows beyond the PHY: the advertising type, which Android gives away through the
     * secondary PHY (0 for a legacy advertisement, a PHY for an extended one). Empty when unknown.
     */
    fun advertisementMeta(facts: RadioFacts): List<Pair<String, String>> = buildList {
        when (facts.secondaryPhy) {
            0 -> add(LanguageText.text("ui.advertising.type") to LanguageText.text("ui.advertising.legacy"))
            1, 2, 3 -> add(LanguageText.text("ui.advertising.type") to LanguageText.text("ui.advertising.extended"))
        }
    }

    /** The Flags byte in sentences: discoverable mode, then classic Bluetooth support. */
    fun flagsExplain(flags: Int): String = listOfNotNull(
        "explain.flag.limited".takeIf { flags and 0x01 != 0 },
        "explain.flag.discoverable".takeIf { flags and 0x02 != 0 },
        if (flags and 0x04 != 0) "explain.flag.ble.only" else "explain.flag.classic",
        "explain.flag.dual".takeIf { flags and 0x18 != 0 },
    ).joinToString(" ") { LanguageText.text(it) }

    /** The primary and (when used) secondary PHY, each explained; null when neither is known. */
    fun radioPhy(primary: Int?, secondary: Int?): String? =
        listOfNotNull(primary, secondary?.takeIf { it != 0 }).distinct()
            .mapNotNull { phy ->
                when (phy) {
                    1 -> LanguageText.text("explain.phy.1m", mapOf("label" to "LE 1M"))
                    2 -> LanguageText.text("explain.phy.2m", mapOf("label" to "LE 2M"))
                    3 -> LanguageText.text("explain.phy.coded", mapOf("label" to "LE Coded"))
                    else -> null
                }
            }
            .joinToString("  ·  ").ifEmpty { null }

    /** A short gloss for a service UUID, e.g. "battery level"; the SIG name otherwise; null if unknown. */
    fun uuidGloss(uuid: String): String? {
        val short = uuidAliases(uuid).firstOrNull { it.length == 4 }
        return short?.let { UUID_GLOSS[it] }?.let { LanguageText.text(it) } ?: RadioDb.serviceUuid(uuid)
    }

    /**
     * The Wi-Fi security summary or capability string in words: the login first (WPA3, WPA2,
     * enterprise, open, ...), then the cipher, WPS and the network role when the string names them.
     */
    fun wifiSecurityExplain(security: String): String {
        val t = security.uppercase(Locale.ROOT).split('[', ']', '-', '+', ' ', ',', '/').filter { it.isNotEmpty() }.toSet()
        val login = when {
            "SAE" in t -> "explain.sec.wpa3"
            "OWE" in t -> "explain.sec.owe"
            t.any { it.startsWith("EAP") } -> "explain.sec.enterprise"
            "PSK" in t && ("WPA2" in t || "RSN" in t) -> "explain.sec.wpa2"
            t.any { it.startsWith("WPA") } -> "explain.sec.wpa"
            "WEP" in t -> "explain.sec.wep"
            else -> "explain.sec.open"
        }
        val extras = listOf(
            "CCMP" to "explain.sec.aes", "TKIP" to "explain.sec.tkip", "WPS" to "explain.sec.wps",
            "MESH" to "explain.sec.mesh", "IBSS" to "explain.sec.ibss", "ESS" to "explain.sec.ess",
        ).filter { it.first in t }.map { it.second }
        return (listOf(login) + extras).joinToString(" · ") { LanguageText.text(it) }
    }

    /**
     * The best guess at what this radio is. Every clue (a matched signature, Appearance, Class of
     * Device, a telling service, an Apple Continuity type, the SSID) becomes a [Hint]; the heaviest
     * names the guess, and its weight sets how sure the headline sounds.
     */
    fun guess(device: Sighting, signatureNames: List<String>): Guess {
        val hints = hints(device, signatureNames).sortedWith(DeviceExplainGuessComparator())
        val top = hints.firstOrNull() ?: fallback(device)
        val sure = when {
            top.weight >= 80 -> "explain.likely"
            top.weight >= 50 -> "explain.probably"
            else -> "explain.could"
        }
        val reasons = hints.map { it.why }.distinct().take(3)
            .ifEmpty { listOf(LanguageText.text("explain.no.class")) }
        return Guess(
            headline = LanguageText.text(sure, mapOf("what" to top.what)),
            because = (reasons + LanguageText.text("explain.advertised")).joinToString(" "),
        )
    }

    private fun hints(d: Sighting, signatureNames: List<String>): List<Hint> = buildList {
        signatureNames.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach {
            add(Hint(it, LanguageText.text("explain.matched", mapOf("name" to it)), 100))
        }
        if (d.kind == RadioKind.WIFI) {
            addAll(wifiHints(d))
            return@buildList
        }
        d.facts.appearance?.let { code ->
            val name = RadioDb.appearance(code) ?: return@let
            appearanceWhat(code)?.let { add(hint(it, LanguageText.text("explain.appearance.as", mapOf("name" to name)), 60)) }
        }
        CodDecoder.decodeOrNull(d.facts.deviceClass)?.let { cod ->
            val what = COD_WHAT[cod.major] ?: return@let
            val name = if (cod.minor.isBlank()) cod.major else "${cod.major} / ${cod.minor}"
            add(hint(what, LanguageText.text("explain.cod.says", mapOf("name" to name)), 50))
        }
        val uuids = (d.serviceUuids + d.facts.serviceData.map { it.uuid })
            .mapNotNull { u -> uuidAliases(u).firstOrNull { it.length == 4 } }.toSet()
        for (u in uuids) SERVICE_HINTS[u]?.let { (what, why, weight) -> add(hint(what, LanguageText.text(why), weight)) }
        // Eddystone service data whose first byte is 0x40/0x41 is a Find Hub tag frame instead.
        d.facts.serviceData.firstOrNull { "FEAA" in uuidAliases(it.uuid) }?.dataHex?.take(2)?.uppercase(Locale.ROOT)?.let {
            when (it) {
                "40" -> add(hint("explain.findhub", LanguageText.text("explain.findhub.near"), 80))
                "41" -> add(hint("explain.findhub", LanguageText.text("explain.findhub.sep"), 80))
                else -> if ("FEAA" in uuids) add(hint("explain.eddystone", LanguageText.text("explain.eddystone.why"), 60))
            }
        }
        val apple = d.facts.mfgRecords.filter { it.companyId == 0x004C }.map { it.dataHex }
            .ifEmpty { listOfNotNull(d.manufacturerDataHex.takeIf { d.manufacturerId == 0x004C }) }
        for (hex in apple) {
            // Continuity data is type-length-value; the first type names the message.
            val type = hex.filter { it.isLetterOrDigit() }.take(2).toIntOrNull(16) ?: continue
            APPLE_HINTS[type]?.let { (what, why) -> add(hint(what, LanguageText.text(why), 65)) }
        }
    }

    private fun wifiHints(d: Sighting): List<Hint> = buildList {
        val ssid = d.name.trim()
        if (ssid.startsWith("DIRECT-")) add(hint("explain.wifi.direct.phone", LanguageText.text("explain.wifi.direct.why"), 60))
        if (HOTSPOT.containsMatchIn(ssid)) add(hint("explain.hotspot", LanguageText.text("explain.hotspot.why"), 50))
        if ((d.facts.capabilities ?: "").contains("MESH", ignoreCase = true)) {
            add(hint("explain.mesh.node", LanguageText.text("explain.mesh.why"), 50))
        }
        if (d.hiddenSsid) add(hint("explain.hidden.ap", LanguageText.text("explain.hidden.why"), 30))
        add(hint("explain.ap", LanguageText.text("explain.ap.why"), 10))
    }

    /** The last resort when nothing names a class: the maker of the prefix or the ad's company. */
    private fun fallback(d: Sighting): Hint {
        val maker = d.vendor ?: (d.facts.mfgRecords.firstOrNull()?.companyId ?: d.manufacturerId)?.let(RadioDb::company)
        val what = maker?.let { LanguageText.text("explain.vendor.device", mapOf("vendor" to it)) }
            ?: LanguageText.text("explain.ble.adv")
        return Hint(what, LanguageText.text("explain.no.class"), 0)
    }

    private fun hint(whatKey: String, why: String, weight: Int) = Hint(LanguageText.text(whatKey), why, weight)

    /** The thing an Appearance code names, by its category (the top ten bits). */
    private fun appearanceWhat(code: Int): String? = when (code shr 6) {
        1 -> "explain.phone"
        2 -> "explain.computer"
        3 -> "explain.watch"
        4 -> "explain.clock"
        5 -> "explain.display"
        6 -> "explain.remote"
        7 -> "explain.glasses"
        8, 9 -> "explain.finder"
        10, 34 -> "explain.audio"
        12, 16, 49, 50, 52, 53 -> "explain.health"
        13 -> "explain.heart"
        14 -> "explain.bp"
        15 -> when (code and 0x3F) {
            1 -> "explain.keyboard"
            2 -> "explain.mouse"
            3, 4 -> "explain.gamepad"
            else -> "explain.hid"
        }
        33 -> "explain.speaker"
        37 -> if (code and 0x3F == 2) "explain.headset" else "explain.earbuds"
        else -> null
    }

    private val COD_WHAT = mapOf(
        "Computer" to "explain.computer.tablet", "Phone" to "explain.phone",
        "Audio/Video" to "explain.classic.audio", "Peripheral" to "explain.input",
        "Wearable" to "explain.watch.short", "Health" to "explain.health",
    )

    /** 16-bit service UUIDs that name a kind of device: what, why, weight. */
    private val SERVICE_HINTS: Map<String, Triple<String, String, Int>> = buildMap {
        put("1812", Triple("explain.hid.service", "explain.hid.why", 70))
        put("180D", Triple("explain.heart", "explain.heart.why", 70))
        put("1810", Triple("explain.bp", "explain.bp.why", 70))
        put("181A", Triple("explain.env", "explain.env.why", 60))
        put("FE2C", Triple("explain.buds", "explain.fastpair.why", 60))
        put("FD5A", Triple("explain.smarttag", "explain.smarttag.why", 80))
        put("FD44", Triple("explain.findmy.acc", "explain.findmy.why", 80))
        for (u in listOf("FEEC", "FEED")) put(u, Triple("explain.tile", "explain.tile.why", 80))
        for (u in listOf("FEEE", "FEEF")) put(u, Triple("explain.polar", "explain.polar.why", 70))
        for (u in listOf("184E", "184F", "1850", "1851", "1852", "1853")) put(u, Triple("explain.le.audio", "explain.le.audio.why", 65))
        for (u in listOf("1108", "110B", "111E")) put(u, Triple("explain.classic.audio", "explain.classic.audio.why", 65))
    }

    /** Apple Continuity message types: what, why. */
    private val APPLE_HINTS = mapOf(
        0x02 to ("explain.ibeacon" to "explain.ibeacon.why"),
        0x05 to ("explain.airdrop" to "explain.airdrop.why"),
        0x07 to ("explain.airpods" to "explain.airpods.why"),
        0x08 to ("explain.siri" to "explain.siri.why"),
        0x09 to ("explain.airplay" to "explain.airplay.why"),
        0x0A to ("explain.airplay.source" to "explain.airplay.source.why"),
        0x0B to ("explain.magic.switch" to "explain.magic.switch.why"),
        0x0C to ("explain.handoff" to "explain.handoff.why"),
        0x0D to ("explain.hotspot.look" to "explain.hotspot.look.why"),
        0x0E to ("explain.hotspot.offer" to "explain.hotspot.offer.why"),
        0x0F to ("explain.nearby.action" to "explain.near.ad"),
        0x10 to ("explain.nearby.info" to "explain.info.ad"),
        0x12 to ("explain.findmy" to "explain.findmy.long"),
    )

    private val UUID_GLOSS = mapOf(
        "1800" to "explain.uuid.1800", "1801" to "explain.uuid.1801", "180A" to "explain.uuid.180a",
        "180F" to "explain.uuid.180f", "1812" to "explain.uuid.1812", "180D" to "explain.uuid.180d",
        "1810" to "explain.uuid.1810", "181A" to "explain.uuid.181a",
        "1816" to "explain.uuid.cycle", "1818" to "explain.uuid.cycle",
        "184E" to "explain.uuid.le.audio", "184F" to "explain.uuid.le.audio", "1850" to "explain.uuid.le.audio",
        "1851" to "explain.uuid.le.audio", "1852" to "explain.uuid.le.audio", "1853" to "explain.uuid.le.audio",
        "FE2C" to "explain.uuid.fastpair", "FD5A" to "explain.uuid.smarttag", "FD44" to "explain.uuid.findmy",
        "FEEC" to "explain.uuid.tile", "FEED" to "explain.uuid.tile",
        "FEEE" to "explain.uuid.polar", "FEEF" to "explain.uuid.polar",
        "FE33" to "explain.uuid.chipolo", "FE65" to "explain.uuid.chipolo",
        "FEBE" to "explain.uuid.bose", "FE21" to "explain.uuid.bose",
        "FE77" to "explain.uuid.hp", "FE78" to "explain.uuid.hp",
        "FEAF" to "explain.uuid.nest", "FEB0" to "explain.uuid.nest",
        "FE24" to "explain.uuid.august",
    )

    /** SSIDs that phones use for their own hotspot by default. */
    private val HOTSPOT = Regex("(?i)^(iphone|android|galaxy|pixel|redmi|oneplus|xiaomi)|hotspot")
}
