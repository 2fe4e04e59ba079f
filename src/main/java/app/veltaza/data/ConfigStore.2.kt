/*
 * Holds fixed snapshots of earlier configuration as file-private constants: match-rule lists as
 * they stood before a given release, lists of fleet ids introduced by each release, and per-id
 * note text from before a release. Every value is a read-only List or Map built once when the
 * file's top-level properties initialize, and nothing here changes them. A MatchRule pairs a
 * RuleKind with a pattern string or a companyId, sometimes adds a payloadHex, and sometimes names
 * a RadioKind. Because each property is private, only code in this same file can read them.
 */
package app.veltaza.data

import app.veltaza.domain.MatchRule
import app.veltaza.domain.RadioKind
import app.veltaza.domain.RuleKind

// Lookup tables: match rules kept from earlier releases, and the fleet ids and
// notes added in each version.

private val BRILLIANT_RULES_BEFORE_V114 = listOf(
    MatchRule(RuleKind.SERVICE_UUID, "7A230001-5475-A6A4-654C-576174636800"),
    MatchRule(RuleKind.NAME_CONTAINS, "Brilliant Frame", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "Brilliant Frame*", radio = RadioKind.BLE),
)

/**
 * Combines three kinds of match for one device family: a manufacturer company id, a substring test
 * on the name, and a glob on the name. The two name rules name BLE, while the MANUFACTURER_ID rule
 * leaves radio at MatchRule's default.
 */
private val EVEN_RULES_BEFORE_V114 = listOf(
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x10F9),
    MatchRule(RuleKind.NAME_CONTAINS, "Even G1", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "Even G1*", radio = RadioKind.BLE),
)

/**
 * None of these four rules passes a radio, so all keep MatchRule's default. The glob is anchored
 * at the start, so a name with the longer M5 prefix misses the first glob. It is still caught by
 * the second glob and by the NAME_CONTAINS rule.
 */
private val PORKCHOP_RULES_BEFORE_V115 = listOf(
    MatchRule(RuleKind.NAME_CONTAINS, "PORKCHOP"),
    MatchRule(RuleKind.NAME_GLOB, "PORKCHOP*"),
    MatchRule(RuleKind.NAME_GLOB, "M5PORKCHOP*"),
    MatchRule(RuleKind.VENDOR_IE_OUI, "50:52:4B"),
)

// Fleet ids introduced in each release.

private val ADDED_IN_V116 = listOf(
    "fleet-ez-lynk", "fleet-lednetwf", "fleet-oontz", "fleet-trackunit",
)

/**
 * Each entry in these ADDED lists is a plain String id with the same fleet- prefix, not a
 * MatchRule.
 */
private val ADDED_IN_V117 = listOf(
    "fleet-itag", "fleet-ufo-drone", "fleet-viofo",
)

/**
 * Twenty-nine ids, the largest list so far. It includes fleet-victron, whose rules are kept
 * separately in VICTRON_RULES_BEFORE_V150.
 */
private val ADDED_IN_V118 = listOf(
    "fleet-air-lift", "fleet-blueparrott", "fleet-danlaw", "fleet-directed", "fleet-dreo",
    "fleet-gn-hearing", "fleet-grundfos", "fleet-hughesnet", "fleet-ifit", "fleet-kia",
    "fleet-kuna", "fleet-lighthouse", "fleet-lippert", "fleet-optimum", "fleet-otodata",
    "fleet-prepwizard", "fleet-procon", "fleet-pura", "fleet-redtiger", "fleet-resmed",
    "fleet-rinnai", "fleet-sennheiser", "fleet-sonicwall", "fleet-soundstream", "fleet-toast",
    "fleet-turtle-beach", "fleet-ubee", "fleet-victron", "fleet-vivint",
)

/**
 * Eighteen ids. Two of them, fleet-dual-iplug and fleet-skullcandy, are also keys in
 * NOTES_BEFORE_V140, so one id can appear both in an ADDED list and in a notes map.
 */
private val ADDED_IN_V120 = listOf(
    "fleet-air-weigh", "fleet-amazfit", "fleet-calamp", "fleet-coros", "fleet-dual-iplug",
    "fleet-ecolab", "fleet-eufy-lock", "fleet-invue", "fleet-oxxo", "fleet-scenxus",
    "fleet-simplisafe", "fleet-skullcandy", "fleet-smart-wave", "fleet-star-micronics",
    "fleet-trimble", "fleet-type-s-led", "fleet-vantrue", "fleet-wq-scooter",
)

/**
 * Six ids. Like every list here, order is kept exactly as written because listOf preserves
 * insertion order.
 */
private val ADDED_IN_V121 = listOf(
    "fleet-clickshare", "fleet-driveri", "fleet-marquardt", "fleet-peztio", "fleet-triones",
    "fleet-type-s-dvr",
)

/**
 * Later releases often add only one or two ids, but each is still wrapped in listOf so every
 * ADDED_IN value has the same List<String> type.
 */
private val ADDED_IN_V123 = listOf("fleet-concept2", "fleet-keiser")

private val ADDED_IN_V124 = listOf("fleet-life-fitness")

private val ADDED_IN_V125 = listOf("fleet-rain-bird")

private val ADDED_IN_V126 = listOf("fleet-rockford-fosgate", "fleet-veepeak")

/**
 * Forty-one ids, the largest of these lists. fleet-brother and fleet-ion-audio also have entries
 * in NOTES_BEFORE_V140, and fleet-ecoflow has its own rule list in ECOFLOW_RULES_BEFORE_V150.
 */
private val ADDED_IN_V127 = listOf(
    "fleet-altec", "fleet-anker-solix", "fleet-banks", "fleet-blink", "fleet-brother",
    "fleet-caterpillar", "fleet-ceretone", "fleet-cfmoto", "fleet-cycliq", "fleet-dbit",
    "fleet-ecoflow", "fleet-enphase", "fleet-equipmentshare", "fleet-exfo", "fleet-fi",
    "fleet-fixd", "fleet-furrion", "fleet-ingenico", "fleet-ion-audio", "fleet-isotunes",
    "fleet-kenwood-dashcam", "fleet-kodak-instant", "fleet-komatsu", "fleet-modern-forms",
    "fleet-night-owl", "fleet-omnipod", "fleet-onset", "fleet-openpath", "fleet-philips-hue",
    "fleet-pit-boss", "fleet-quietcool", "fleet-razer", "fleet-ryoko", "fleet-scansnap",
    "fleet-sleep-number", "fleet-stripe", "fleet-teltonika", "fleet-thermopro", "fleet-widex",
    "fleet-winix", "fleet-yamaha-av",
)

private val ADDED_IN_V128 = listOf(
    "fleet-canon", "fleet-guardian", "fleet-mini-atmosphere", "fleet-square", "fleet-uber-beacon",
)

private val ADDED_IN_V129 = listOf(
    "fleet-amcrest", "fleet-cloudedge", "fleet-fosbaby", "fleet-kasa-cam", "fleet-ycc365",
)

/**
 * From here on, most releases add a single id each.
 */
private val ADDED_IN_V130 = listOf("fleet-vigi")

private val ADDED_IN_V131 = listOf("fleet-yamaha-ccu")

private val ADDED_IN_V132 = listOf("fleet-contixo-f22")

private val ADDED_IN_V134 = listOf("fleet-starkey")

private val ADDED_IN_V135 = listOf("fleet-hearing-aid")

private val ADDED_IN_V137 = listOf("fleet-phonak")

private val ADDED_IN_V138 = listOf("fleet-mxt144")

/**
 * Maps a fleet id to its note text from before version 140. mapOf keeps the last value when a key
 * repeats, and each key here appears once. Long notes are joined with +, and every fragment except
 * the last ends in a space, so "can decode " + "temp / humidity" reads as one sentence. A new
 * fragment needs the same trailing space, or two words will fuse.
 */
private val NOTES_BEFORE_V140: Map<String, String> = mapOf(
    "fleet-estimote" to
        "Store or venue location beacon / sticker. Decoded fields can show Nearable vs telemetry.",
    "fleet-govee" to
        "Govee light or hygrometer. Lights usually only send a name; hygrometers can decode " +
        "temp / humidity / battery below.",
    "fleet-samsara" to
        "Samsara fleet tracker or vehicle Wi-Fi. Truck / van telematics, adjacent to Motive.",
    "fleet-unifi" to
        "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. " +
        "A setup Wi-Fi name that starts with UDM Setup is a Dream Machine. " +
        "The exact Bluetooth name UDM is a Dream Machine. " +
        "A Bluetooth name that starts with AP-UBWAPM- is a Wave AP Micro. " +
        "Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect.",
    "fleet-dual-iplug" to
        "Dual Electronics car stereo. The Bluetooth name starts with Dual iPlug.",
    "fleet-skullcandy" to
        "Skullcandy speaker or earbuds. The Bluetooth name starts with Skullcandy, or with " +
        "SKDY followed by a space, or it is Crusher Evo or SMOKIN' BUDS 360-BLE. " +
        "A Crusher Evo that also advertises a Tile service stays on Tile too.",
    "fleet-brother" to
        "Brother printer. The Wi-Fi name is DIRECT-, two characters, then MFC-.",
    "fleet-ion-audio" to
        "ION Audio speaker. The Bluetooth name starts with Total PA and a space.",
)

/**
 * Unlike most ADDED lists, these ids are not in alphabetical order, so nothing should assume the
 * lists are sorted.
 */
private val ADDED_IN_V140 = listOf(
    "fleet-polara", "fleet-johnson-controls", "fleet-gentex", "fleet-monster", "fleet-tribit",
    "fleet-martinlogan", "fleet-segway-ninebot",
)

private val ADDED_IN_V141 = listOf("fleet-pacific-track")

/**
 * The fleet-jlab key here pairs with JLAB_RULES_BEFORE_V145. Note text and rules for one id live
 * in separate constants with different version cutoffs.
 */
private val NOTES_BEFORE_V143: Map<String, String> = mapOf(
    "fleet-jlab" to
        "JLab earbuds. The company id is JLab's. A model can leave the JLab name off.",
    "fleet-sony" to
        "Sony headphones, TV, or camera. Bravia TVs also send a generic iBeacon for Cast " +
        "\u2014 Veltaza keeps Sony.",
)

private val ADDED_IN_V143 = listOf(
    "fleet-bluedriver", "fleet-furbo", "fleet-marshall", "fleet-mocreo", "fleet-oral-b",
)

private val ADDED_IN_V144 = listOf(
    "fleet-huami", "fleet-movesense", "fleet-windows-pc",
)

/**
 * Follows the same + joining rule as NOTES_BEFORE_V140. The fleet-amazon note points readers to
 * the rules kept in SIDEWALK_RULES_BEFORE_V144.
 */
private val NOTES_BEFORE_V144: Map<String, String> = mapOf(
    "fleet-samsung-tv" to
        "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with " +
        "[TV], [AV], or [Monitor] Samsung, or it says QLED, The Frame, Crystal UHD, " +
        "CU7000, CU8000, Business TV, Hotel TV, or Smart Monitor. Phones, watches, and " +
        "buds share Samsung's company id, so this row uses the name.",
    "fleet-amazon" to
        "Amazon Echo, Fire, or Kindle when it advertises. Not every AmazonBasics gadget. " +
        "Amazon Sidewalk (UUID 03FE plus this company ID) is the Sidewalk row, not this one.",
)

/**
 * Service UUIDs here are four hex digits, unlike the full dashed form in
 * BRILLIANT_RULES_BEFORE_V114. None of the five rules names a radio.
 */
private val TILE_RULES_BEFORE_V144: List<MatchRule> = listOf(
    MatchRule(RuleKind.NAME_CONTAINS, "Tile"),
    MatchRule(RuleKind.SERVICE_UUID, "FEED"),
    MatchRule(RuleKind.SERVICE_UUID, "FEEC"),
    MatchRule(RuleKind.SERVICE_UUID, "FEDD"),
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x00C7),
)

/**
 * Both rules name BLE. The service UUID and company id sit in separate rules rather than one
 * combined rule.
 */
private val SIDEWALK_RULES_BEFORE_V144: List<MatchRule> = listOf(
    MatchRule(RuleKind.SERVICE_UUID, "03FE", radio = RadioKind.BLE),
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x0171, radio = RadioKind.BLE),
)

private val ADDED_IN_V145 = listOf(
    "fleet-switchbot", "fleet-shelly-blu", "fleet-hilink-ld2410", "fleet-aranet",
    "fleet-airthings", "fleet-teltonika-eye",
)

/**
 * A single MANUFACTURER_ID rule that names BLE, kept as a list so it has the same type as the
 * larger rule sets.
 */
private val JLAB_RULES_BEFORE_V145 = listOf(
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x05D6, radio = RadioKind.BLE),
)

private val SCENTAIR_RULES_BEFORE_V145 = listOf(
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x02E5, radio = RadioKind.BLE),
)

private val ADDED_IN_V146 = listOf("fleet-alliance-bt")

private val ADDED_IN_V147 = listOf("fleet-sonnet-3")

private val ADDED_IN_V148 = listOf(
    "fleet-qingping", "fleet-mikrotik-tag", "fleet-hormann", "fleet-sensirion",
    "fleet-tilt", "fleet-ble-scale", "fleet-chefiq", "fleet-ela",
)

private val ADDED_IN_V149 = listOf(
    "fleet-pebble", "fleet-sesame", "fleet-hubble", "fleet-zwift", "fleet-feniex",
    "fleet-vgate", "fleet-canon-printer",
)

/**
 * Two service UUIDs use the default radio, and the two name rules name BLE. The glob needs the
 * word at the start of the name, while NAME_CONTAINS also catches it mid-name.
 */
private val GOPRO_RULES_BEFORE_V149: List<MatchRule> = listOf(
    MatchRule(RuleKind.SERVICE_UUID, "FEA5"),
    MatchRule(RuleKind.SERVICE_UUID, "FEA6"),
    MatchRule(RuleKind.NAME_CONTAINS, "GoPro", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "GoPro*", radio = RadioKind.BLE),
)

private val KONTAKT_RULES_BEFORE_V149: List<MatchRule> = listOf(
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x01FD),
    MatchRule(RuleKind.NAME_CONTAINS, "Kontakt", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "Kontakt*", radio = RadioKind.BLE),
)

private val ADDED_IN_V150 = listOf(
    "fleet-specialized-turbo", "fleet-bm6", "fleet-husqvarna", "fleet-medcom-inspector",
    "fleet-improv", "fleet-eq3", "fleet-pinecil", "fleet-eufy-scale",
)

/**
 * The four MANUFACTURER_DATA rules share companyId 1 and differ only in payloadHex, 80 through 83.
 * A rule holds one payloadHex, so four accepted values need four rules. TPMS* needs the name to
 * start with those letters.
 */
private val TPMS_RULES_BEFORE_V150: List<MatchRule> = listOf(
    MatchRule(RuleKind.NAME_GLOB, "TPMS*", radio = RadioKind.BLE),
    MatchRule(RuleKind.SERVICE_UUID, "FBB0"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, payloadHex = "80"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, payloadHex = "81"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, payloadHex = "82"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, payloadHex = "83"),
)

/**
 * The first three globs end in a space before *, so "SmartSolar X" matches but a bare "SmartSolar"
 * does not. venus-HQ* is the only rule in this file that names WIFI.
 */
private val VICTRON_RULES_BEFORE_V150: List<MatchRule> = listOf(
    MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x02E1, radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "SmartSolar *", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "SmartShunt *", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "Cerbo GX *", radio = RadioKind.BLE),
    MatchRule(RuleKind.NAME_GLOB, "venus-HQ*", radio = RadioKind.WIFI),
)

/**
 * A single BLE name glob with no company id or UUID rule beside it.
 */
private val ECOFLOW_RULES_BEFORE_V150: List<MatchRule> = listOf(
    MatchRule(RuleKind.NAME_GLOB, "EF-R3*", radio = RadioKind.BLE),
)

/**
 * The APPEARANCE value goes in the same pattern slot that other kinds use for names and UUIDs.
 * Both rules name BLE, and fleet-hearing-aid itself appears in ADDED_IN_V135.
 */
private val HEARING_AID_RULES_BEFORE_V151: List<MatchRule> = listOf(
    MatchRule(RuleKind.APPEARANCE, "0A40", radio = RadioKind.BLE),
    MatchRule(RuleKind.SERVICE_UUID, "1854", radio = RadioKind.BLE),
)

private val ADDED_IN_V152 = listOf(
    "fleet-playerdata", "fleet-blink-charging", "fleet-rachio", "fleet-pwrview", "fleet-lg-sc9s",
)

private val ADDED_IN_V153 = listOf("fleet-flightwall", "fleet-trane", "fleet-narwal")

/**
 * This is the newest list. Each release that adds ids gets its own ADDED_IN_Vnnn constant,
 * following the numeric naming of the others.
 */
private val ADDED_IN_V154 = listOf("fleet-dash-cam", "fleet-v100-dashcam")
