/*
 * Holds the fixed data that decides which detection rules exist, which ones an overlay export
 * treats as added, and which curated rules a user may switch on or off. Blocks of earlier display
 * text sit beside per-step lists of added rule ids, and those lists are merged into one
 * deduplicated id set. Two getters read the shared ADDED_GROUPS_DISABLED set on every access and
 * mirror each other. A disabled group has its rules put back from DetectionCatalog properties in
 * curatedPristine, and it drops out of toggleableCuratedIds. Further values map outside scanner
 * tags to local rule ids and describe demo captures for a first run.
 */
package app.veltaza.data

import app.veltaza.domain.MatchRule

/**
 * Each *_BEFORE_Vn constant keeps one fixed block of display text (a name, notes or attention
 * line) under its suffixed name. Because these are const val, Kotlin inlines the string at every
 * use site at compile time, so callers must be rebuilt after an edit. Changing a single character,
 * space or punctuation mark yields a different string for any equality check against stored text.
 */
const val AIRTAG_NAME_BEFORE_V136 = "Find My (AirTag or other Apple)"
/**
 * This constant and the next form a chain: the second is this text with one more sentence
 * appended. A starts-with check against this shorter text therefore also succeeds on the longer
 * one, while an equality check tells them apart.
 */
const val AMAZON_NOTES_BEFORE_V109 = "Amazon Echo, Fire, or Kindle when it advertises. Not every AmazonBasics gadget."
const val AMAZON_NOTES_BEFORE_V144 = "Amazon Echo, Fire, or Kindle when it advertises. Not every AmazonBasics gadget. Amazon Sidewalk (UUID 03FE plus this company ID) is the Sidewalk row, not this one."
const val BMW_NOTES_BEFORE_V114 = "BMW phone-as-key or in-car hotspot. Factory BMW_ Wi-Fi is the car, not a dealer showroom."
/**
 * The attention text opens with the same first sentence as the matching notes constant and then
 * adds caution sentences. The two strings share a prefix but can never be equal.
 */
const val BRILLIANT_ATTENTION_BEFORE_V114 = "Brilliant Labs Frame AR glasses. BLE service 7A230001. Not proof someone is recording. A miss is not a clean bill (off, or a different brand). Look with your eyes."
/**
 * Unlike the other glasses name constant, this name is not the prefix its rule list uses.
 * BRILLIANT_RULES_BEFORE_V114 tests only the shorter word Frame, so a sender called Frame 1A2B
 * passes that rule even though it does not start with this full name.
 */
const val BRILLIANT_NAME_BEFORE_V114 = "Brilliant Frame"
const val BRILLIANT_NOTES_BEFORE_V114 = "Brilliant Labs Frame AR glasses."
const val CALIX_NOTES_BEFORE_V127 = "Calix fiber gateway (GigaSpire class). After rename, the board vendor still hits."
const val CARLINK_NOTES_BEFORE_V114 = "Aftermarket CarPlay / Android Auto adapter hotspot (CARLINK-). Head-unit dongle, not the car\u2019s own modem."
const val CARPLAY_NOTES_BEFORE_V122 = "In-car CarPlay / Alpine head-unit hotspot. Factory name from the dash, not an ISP."
const val DEXCOM_NOTES_BEFORE_V127 = "Dexcom continuous glucose monitor (G6 / G7). Pattern match, not a patient."
/**
 * Private const vals like this one, and the few others marked private, can be read only inside
 * this file, unlike the public constants around them that other files can import.
 */
private const val DJI_NOTES_BEFORE_V99 = "DJI aircraft, controller, or setup Wi-Fi. Handheld Osmo cameras are the Osmo row. Power stations named Power2000 are the DJI Power row. In-flight digital license plate is the Remote ID row."
const val ECOFLOW_NOTES_BEFORE_V150 = "EcoFlow power station. The Bluetooth name starts with EF-R3."
const val ELK_NOTES_BEFORE_V119 = "ELK RGB light-strip controller. The name starts with ELK-BLEDO. The HID and Battery services are shared, and the manufacturer field is not a Bluetooth company id, so this row uses the name. MELK lamps stay on MELK."
const val EPSON_NOTES_BEFORE_V122 = "Epson EcoTank or WorkForce printer (Wi-Fi Direct or BLE)."
/**
 * This text is the previous constant plus one sentence. The next one also rewrites the first
 * sentence to list three product lines, so only the first pair stand in a prefix relation.
 */
const val EPSON_NOTES_BEFORE_V126 = "Epson EcoTank or WorkForce printer (Wi-Fi Direct or BLE). A Wi-Fi Direct name can contain EPSON-EP-."
const val EPSON_NOTES_BEFORE_V142 = "Epson EcoTank, Expression, or WorkForce printer (Wi-Fi Direct or BLE). A Wi-Fi Direct name can contain EPSON-EP-. An Expression Bluetooth name starts with XP- and ends with Series."
const val EVEN_ATTENTION_BEFORE_V114 = "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. Not proof of recording. A miss is not a clean bill (off, renamed, or paired and quiet). Look with your eyes."
/**
 * This name doubles as the match prefix in EVEN_RULES_BEFORE_V114. Editing it changes both the
 * stored name text and which senders that rule list accepts.
 */
const val EVEN_NAME_BEFORE_V114 = "Even G1"
const val EVEN_NOTES_BEFORE_V114 = "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. Nordic UART is too common to use as a rule."
private const val FIND_HUB_NOTES_BEFORE_V104 = "Google Find Hub / Find My Device network tag (Chipolo, Pebblebee, moto tag, and other partners). Nearby vs separated frames. Separated mode can hold a MAC about a day. Addresses otherwise rotate. Pattern match, not that bag."
const val FITBIT_NOTES_BEFORE_V121 = "Fitbit watch or tracker. Advertisements are identity-only; step counts are not in the broadcast."
const val FORD_NOTES_BEFORE_V127 = "Ford or Lincoln phone-as-key / infotainment. Not a dealer Wi-Fi name."
const val FRANKLIN_NOTES_BEFORE_V121 = "Franklin 5G / LTE home-internet gateway (often carrier-issued). Guest SSIDs still hit."
const val GARMIN_NOTES_BEFORE_V127 = "Garmin watch, bike computer, or inReach messenger."
const val GLI_NOTES_BEFORE_V119 = "Open LED sign. The name starts with GLI1050. The Nordic UART service is shared, so this row uses the name."
const val GM_HOTSPOT_NOTES_BEFORE_V114 = "GM in-car hotspot (Cadillac, GMC, Buick). myChevrolet has its own row. BSSID is often randomized."
const val GOPRO_NOTES_BEFORE_V149 = "GoPro action camera. Decoded fields can show whether it is awake, in Wi-Fi AP mode, or pairing. A Polar strap that also advertises a GoPro heart-rate service stays on Polar."
const val GOVEE_NOTES_BEFORE_V153 = "Govee light or hygrometer. Lights usually only send a name; hygrometers can decode temp / humidity / battery below. A Bluetooth name that starts with GV5111 is a hygrometer."
const val GRUNDFOS_NOTES_BEFORE_V119 = "Grundfos pump. The Bluetooth name starts with ALPHA HWR."
const val HEARING_AID_NOTES_BEFORE_V151 = "Hearing aid. The appearance value says hearing aid. The Hearing Access service counts too. Pattern match, not a person."
/**
 * The attention variant uses a plural first word and adds short cautions, so it does not start
 * with the notes text below it, and a starts-with test between the two fails.
 */
const val HIKVISION_ATTENTION_BEFORE_V130 = "Hikvision cameras. Common on commercial CCTV and some public poles. Name-only. Pattern match, not that camera. Look with your eyes."
const val HIKVISION_NOTES_BEFORE_V130 = "Hikvision camera. Common on commercial CCTV and some public poles."
const val HONEYWELL_HOME_NOTES_BEFORE_V127 = "Honeywell Home / Lyric / Resideo thermostat (including Amazon Smart Thermostat). Not Honeywell industrial or smoke gear. T9/T10 room sensors are 900 MHz, not BLE."
const val HP_NOTES_BEFORE_V114 = "HP home/office printer (ENVY, HP-Print). Office noise. Not HPE Aruba campus Wi-Fi."
const val IBEACON_NOTES_BEFORE_V122 = "Generic proximity beacon. Stores, baskets, TVs, and cars can all send this Apple layout. Mute in a dense mall."
const val INSEEGO_NOTES_BEFORE_V128 = "Inseego 5G / MiFi hotspot."
const val IOSIX_NOTES_BEFORE_V119 = "IOSiX electronic logging device in a truck. The name starts with IOSiX ELD."
const val JLAB_NOTES_BEFORE_V143 = "JLab earbuds. The company id is JLab's. A model can leave the JLab name off."
const val JLAB_NOTES_BEFORE_V145 = "JLab earbuds. The company id is JLab's. A model can leave the JLab name off. A Bluetooth name that contains JLab is this row."
const val KONTAKT_NOTES_BEFORE_V149 = "Store or venue location beacon. Decoded fields can show battery, TX, and whether it is moving."
/**
 * This constant and the two after it each list one more name start (Core200, then LUH-), and the
 * last one also widens the device kind. They diverge early in the string, so none of the three is
 * a prefix of another.
 */
const val LEVOIT_NOTES_BEFORE_V119 = "Levoit air purifier. The name starts with LAP- or Core300. Espressif's company id is shared, so this row uses the name."
const val LEVOIT_NOTES_BEFORE_V122 = "Levoit air purifier. The name starts with LAP-, Core300, or Core200. Espressif's company id is shared, so this row uses the name."
const val LEVOIT_NOTES_BEFORE_V153 = "Levoit air purifier or humidifier. The name starts with LAP-, Core300, Core200, or LUH-. Espressif's company id is shared, so this row uses the name."
const val LG_APPLIANCE_NOTES_BEFORE_V122 = "LG oven, microwave, fridge, washer, air conditioner, or soundbar from the setup name. LG's company id is shared, so this row uses the name. webOS TVs stay on LG webOS TV."
const val LG_APPLIANCE_NOTES_BEFORE_V127 = "LG oven, microwave, fridge, washer, air conditioner, soundbar, or speaker from the setup name. A Bluetooth name can start with LG S70TR, LG SH4, LG SPM2, LG CK43, LG CK99, LG CKM4, or LG CL98. LG's company id is shared, so this row uses the name. webOS TVs stay on LG webOS TV."
const val LINKSYS_NOTES_BEFORE_V133 = "Linksys or Velop home mesh. Some Velop units use Belkin boards."
const val MBUX_NOTES_BEFORE_V114 = "Mercedes MBUX in-car hotspot. Factory name from the car."
const val MESHTASTIC_NOTES_BEFORE_V139 = "Meshtastic LoRa mesh node. Off-grid text/location radios, not cellular."
private const val META_GLASSES_NOTES_BEFORE_V103 = "Ray-Ban Meta, Oakley Meta, or Meta Display smart glasses, or a Quest / other Meta wearable."
const val MIDEA_NOTES_BEFORE_V118 = "Midea air conditioner. The company id is Midea's. The advertisement name is often just net, and that word is not the rule."
/**
 * The next constant is this text plus two sentences, so it starts with this one. The one after
 * that rewrites the AABL sentence to name a second serial start, so it does not start with either
 * earlier text.
 */
const val MOTIVE_NOTES_BEFORE_V118 = "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck."
const val MOTIVE_NOTES_BEFORE_V127 = "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck. A Bluetooth name that starts with AABL is a Vehicle Gateway serial. That name is only seen while the gateway advertises it."
const val MOTIVE_NOTES_BEFORE_V154 = "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck. A Bluetooth name that starts with AABL or ADBV32 is a Vehicle Gateway serial. That name is only seen while the gateway advertises it."
const val NISSAN_NOTES_BEFORE_V114 = "Nissan or Infiniti phone-as-key / infotainment."
const val OSMO_NOTES_BEFORE_V112 = "DJI Osmo handheld / action camera (Action, Pocket, 360, Nano). Not a flying DJI aircraft."
private const val REMOTE_ID_NOTES_BEFORE_V106 = "In-flight drone digital license plate (ASTM / FAA Remote ID). Decoded fields can show ID, position, heading, and operator location (takeoff, live GPS, or a fixed point). EU class shows only when the plate says EU. The French Direct Remote ID vendor IE labels this row too. That plate does not fill position or the operator pin. Pattern match, not a tail number. Wi-Fi Remote ID often misses on stock Android."
const val SAMSUNG_APPLIANCE_NOTES_BEFORE_V112 = "Samsung Family Hub fridge, range, or oven setup Wi-Fi. Not a SmartTag."
const val SAMSUNG_APPLIANCE_NOTES_BEFORE_V119 = "Samsung Family Hub fridge, range, or oven. Wi-Fi setup, or a Bluetooth name that starts with [oven]. Not a SmartTag."
const val SAMSUNG_APPLIANCE_NOTES_BEFORE_V127 = "Samsung Family Hub fridge, range, or oven. Wi-Fi setup, or a Bluetooth name that starts with [oven] or Samsung Range. Not a SmartTag."
/**
 * This constant and the four after it each add one phrase to the list of name clues, in turn
 * Business TV, Smart Monitor, Hotel TV, and a [Monitor] Samsung start. A stored text can be placed
 * in the chain by which of those phrases it contains.
 */
const val SAMSUNG_TV_NOTES_BEFORE_V114 = "Samsung TV or soundbar from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, or CU8000. Phones, watches, and buds share Samsung's company id, so this row uses the name."
const val SAMSUNG_TV_NOTES_BEFORE_V125 = "Samsung TV or soundbar from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, or Business TV. Phones, watches, and buds share Samsung's company id, so this row uses the name."
const val SAMSUNG_TV_NOTES_BEFORE_V126 = "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, or Smart Monitor. Phones, watches, and buds share Samsung's company id, so this row uses the name."
const val SAMSUNG_TV_NOTES_BEFORE_V128 = "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, Hotel TV, or Smart Monitor. Phones, watches, and buds share Samsung's company id, so this row uses the name."
const val SAMSUNG_TV_NOTES_BEFORE_V144 = "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with [TV], [AV], or [Monitor] Samsung, or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, Hotel TV, or Smart Monitor. Phones, watches, and buds share Samsung's company id, so this row uses the name."
const val SKULLCANDY_NOTES_BEFORE_V128 = "Skullcandy speaker or earbuds. The Bluetooth name starts with Skullcandy, or with SKDY followed by a space."
private const val SMARTTAG_NOTES_BEFORE_V98 = "Samsung SmartTag / SmartTag+ item finder. Addresses often rotate."
const val SONY_NOTES_BEFORE_V143 = "Sony headphones, TV, or camera. Bravia TVs also send a generic iBeacon for Cast \u2014 Veltaza keeps Sony."
const val TPMS_NOTES_BEFORE_V150 = "Aftermarket BLE valve-cap tire sensor (TPMS1 / FBB0 family). Decoded fields can show wheel, pressure, temperature, battery, and alarm. Pattern match, not that vehicle."
const val TUYA_NOTES_BEFORE_V118 = "Tuya plug, light, camera, or sensor. Dense in some apartments. Decoded fields can show whether it is bound."
/**
 * This and the next three constants keep the same closing two sentences and insert new wording
 * before them. Their differences sit in the middle of the string rather than at its end, so a
 * prefix test cannot tell the later ones apart.
 */
const val UNIFI_NOTES_BEFORE_V112 = "UniFi / Ubiquiti name on Wi-Fi or BLE. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
const val UNIFI_NOTES_BEFORE_V118 = "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
const val UNIFI_NOTES_BEFORE_V119 = "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. A setup Wi-Fi name that starts with UDM Setup is a Dream Machine. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
const val UNIFI_NOTES_BEFORE_V122 = "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. A setup Wi-Fi name that starts with UDM Setup is a Dream Machine. A Bluetooth name that starts with AP-UBWAPM- is a Wave AP Micro. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
const val VERIZON_NOTES_BEFORE_V122 = "Verizon or Fios hotspot / gateway name. Many FiOS boxes are Actiontec OEM."
const val VICTRON_NOTES_BEFORE_V127 = "Victron solar controller, shunt, or GX monitor, common on an RV or a boat. The company id is Victron's, or the Bluetooth name starts with SmartSolar, SmartShunt, or Cerbo GX."
const val VICTRON_NOTES_BEFORE_V150 = "Victron solar controller, shunt, or GX monitor, common on an RV or a boat. The company id is Victron's, the Bluetooth name starts with SmartSolar, SmartShunt, or Cerbo GX, or the Wi-Fi name starts with venus-HQ."
const val VIZIO_NOTES_BEFORE_V121 = "Vizio TV or the Vizio app. The company id is Vizio's."
const val WQ_SCOOTER_NAME_BEFORE_V121 = "WQ-87X scooter"
const val WQ_SCOOTER_NOTES_BEFORE_V121 = "Electric scooter dashboard. The Bluetooth name starts with WQ-87X. The cycling speed service and the Espressif address are shared, so this row uses the name."
const val WYZE_NOTES_BEFORE_V121 = "Wyze home camera. Very common consumer gear, not a roadside pole."
/**
 * Six colon-separated upper-case address prefixes held in a Set. A contains check is exact, so
 * only a key written in this same form hits; lower-case hex or dash separators miss.
 */
private val FS_EXT_SILABS_OUIS: Set<String> = setOf(
    "04:0D:84", "1C:34:F1",
    "38:5B:44", "94:34:69", "B4:E3:F9", "F0:82:C0"
)
/**
 * Upper-case words held in a Set. Set.contains is exact and case-sensitive, so a key hits only
 * when it is upper-case and is the whole word, not a longer name that contains it.
 */
private val FLOCK_LOOSE_NAMES: Set<String> = setOf(
    "FLOCK", "FLCK", "CONDOR",
    "FALCON", "SPARROW"
)
/**
 * Each ADDED_IN_Vn list names the rule ids tied to one step, and the lists are joined in
 * WATCH_OVERLAY_EXPORT_ADDED_IDS. An id may sit in more than one list, because the join ends in a
 * hash set that keeps one copy.
 */
private val ADDED_IN_V100: List<String> = listOf("fleet-elrs", "fleet-xiaomi-mihome", "fleet-ezviz")
/**
 * Nine ids for one step. The first one on its own line is only layout; list order is lost once the
 * ids land in the hash set.
 */
private val ADDED_IN_V102: List<String> = listOf(
    "fleet-icom-id52",
    "fleet-icom-vs3", "fleet-yaesu-ssm-bt10", "fleet-yaesu-ssm-bt20", "fleet-kenwood-khs-55bt",
    "fleet-kenwood-khs-56bt", "fleet-vgc-bhm-88", "fleet-benshi-radio", "fleet-ble-ptt-button"
)
/**
 * Single-id lists keep the same List<String> shape as the longer ones, so the union can chain them
 * all with the + operator.
 */
private val ADDED_IN_V103: List<String> = listOf("fleet-meta-quest")
private val ADDED_IN_V107: List<String> = listOf("fleet-homekit")
private val ADDED_IN_V108: List<String> = listOf("fleet-matter")
private val ADDED_IN_V109: List<String> = listOf("fleet-sidewalk")
private val ADDED_IN_V110: List<String> = listOf("fleet-bthome")
private val ADDED_IN_V111: List<String> = listOf("fleet-exposure-notification")
/**
 * The largest private step list. fleet-jlab, fleet-levoit, fleet-midea, fleet-samsung-tv and
 * fleet-vizio named here appear again in later public lists, and the join keeps one entry for
 * each.
 */
private val ADDED_IN_V112: List<String> = listOf(
    "fleet-70mai",
    "fleet-blackvue", "fleet-chb", "fleet-escort", "fleet-galaxy-buds", "fleet-galaxy-watch", "fleet-gard-pro",
    "fleet-google-cast", "fleet-gt201", "fleet-harpbt", "fleet-hume", "fleet-jlab", "fleet-levoit",
    "fleet-melk", "fleet-midea", "fleet-neewer", "fleet-owlet", "fleet-platco", "fleet-samsung-tv",
    "fleet-sleeptracker", "fleet-soundcore", "fleet-tandem", "fleet-vizio", "fleet-whoop", "fleet-zebra"
)
private val ADDED_IN_V113: List<String> = listOf(
    "fleet-aina-smart-button",
    "fleet-ble-kiss-tnc", "fleet-coda-ptt-button", "fleet-icom-ic705", "fleet-icom-id5200", "fleet-icom-ut137",
    "fleet-tidradio-td-h9", "fleet-wireless-cps-radio"
)
/**
 * fleet-elk-led, fleet-gli-open and fleet-iosix come back in ADDED_IN_V119, and fleet-lg-appliance
 * comes back in ADDED_IN_V122 and ADDED_IN_V127. Those repeats add no second entry to the union.
 */
private val ADDED_IN_V114: List<String> = listOf(
    "fleet-acuity",
    "fleet-cardo", "fleet-cobra", "fleet-elk-led", "fleet-gli-open", "fleet-gm-peps", "fleet-gree",
    "fleet-hikmicro-optics", "fleet-iosix", "fleet-irobot", "fleet-jlg-clearsky", "fleet-lg-appliance",
    "fleet-mazda", "fleet-mentra-live", "fleet-phillips-connect", "fleet-pulsar-optics", "fleet-rnode",
    "fleet-rove", "fleet-steiner-burris-thermal", "fleet-steiner-lrf", "fleet-tbs-crossfire", "fleet-tozo"
)
/**
 * A single rule that tests only the sender peer prefix with a starts-with match. Every MatchRule
 * parameter not named here takes its declared default.
 */
private val BRILLIANT_RULES_BEFORE_V114: List<MatchRule> = listOf(
    MatchRule(
        senderPeerPrefix = "Frame",
        senderMatch = SenderMatch.STARTS_WITH,
    )
)
/**
 * Built from EVEN_NAME_BEFORE_V114 rather than from a literal, so the prefix stays in step with
 * that constant. A sender whose name is that text followed by a suffix passes, while a name
 * differing anywhere inside the prefix does not.
 */
private val EVEN_RULES_BEFORE_V114: List<MatchRule> = listOf(
    MatchRule(
        senderPeerPrefix = EVEN_NAME_BEFORE_V114,
        senderMatch = SenderMatch.STARTS_WITH,
    )
)
/**
 * Same single starts-with shape as the two lists above, with its own literal prefix.
 */
private val PORKCHOP_RULES_BEFORE_V115: List<MatchRule> = listOf(
    MatchRule(
        senderPeerPrefix = "Porkchop",
        senderMatch = SenderMatch.STARTS_WITH,
    )
)
/**
 * A one-element tag list that is public, like the rule list below, so it can be read from other
 * files.
 */
val airtagProtocolTags = listOf(WatchTags.PROTO_SEEN_INDEX_MFG)
/**
 * One manufacturer-index rule built by RulePatterns.mfgIndexRule. The two values are passed
 * together as one list under applePid, so covering another value means extending that list rather
 * than adding a second rule.
 */
val airtagSeenIndexMfgRules: List<MatchRule> = listOf(
    RulePatterns.mfgIndexRule(applePid = listOf(0x12, 0x19))
)
/**
 * Ids gathered for the union below. payload-htm-v1-wifi, payload-htm-v1-ble and
 * infer-frontier-camera also sit in the lists that follow, and the union keeps one copy of each.
 */
val post16Ids = listOf(
    "request-stalker-toolkit",
    "possible-drone-wifi", "possible-raven-wifi", "possible-alpr-wifi", "payload-htm-v1-wifi", "payload-htm-v1-ble",
    "infer-frontier-camera", "possible-dash-cam-ap",
    "env-dji-osmo-wifi", "possible-car-utility-hotspot", "ble-sectag"
)
/**
 * Eight ids. Its last entry, payload-htm-v1-wifi, also appears in post16Ids and in the list after
 * this one, so it reaches the union three times and is stored once.
 */
val jsonFingerprints = listOf(
    "usb-cct-dispatch",
    "ble-tacticglow-pirate", "ble-lmr-generic", "possible-skypatrol",
    "possible-apd-drone-fpv", "possible-border-drone-wifi",
    "possible-terahertz-scanner-wifi", "payload-htm-v1-wifi"
)
/**
 * Eleven ids. The two payload-htm-v1 ids and infer-frontier-camera overlap post16Ids.
 */
val postReviewFixes = listOf(
    "payload-htm-v1-wifi", "payload-htm-v1-ble",
    "ble-axon-ip-bearing", "ble-bolt-scout-legacy", "ble-bolt-scout-winrt", "ble-generic-ble-surveillance",
    "infer-frontier-camera", "ble-motorola-solutions-odm", "possible-roof-lpr", "possible-civic-vision",
    "possible-st-engineering-jam"
)
/**
 * Six OUI-style ids. Four of them are the ones curatedPristine restores in its first block when
 * ADDED_EX_OUI_FS is disabled, and all six are among the first entries of toggleableCuratedIds.
 */
val ouiOnlyVariantIds = listOf(
    "possible-axon-oui", "oui-flock-falcons-oui",
    "oui-flock-falcons-oui-2", "oui-motorola-oui", "oui-motorola-oui-2", "oui-motorola-oui-3"
)
/**
 * Computed once, when this file's top-level values are initialised. It scans
 * DetectionCatalog.rules for ids starting with llm-review-chunk- plus the single id
 * llm-review-valid. Unlike the getters below, it is not recomputed on later reads. The prefix test
 * is case-sensitive, and with no matching rules the list is empty and adds nothing to the union.
 */
val collapsedChunkIds = DetectionCatalog.rules
    .filter { it.id.startsWith("llm-review-chunk-") || it.id == "llm-review-valid" }
    .map { it.id }
/**
 * One sample user rule stored as a full NewRule, of which only the id flows into
 * WATCH_OVERLAY_EXPORT_ADDED_IDS through the map over baseUserAdded. The trailing dot in the
 * prefix Example.Namespace. means a name such as Example.Namespace.Lantern-12 passes a starts-with
 * test while Example.NamespaceLantern does not.
 */
val baseUserAdded = listOf(
    NewRule(
        id = "example-namespace-sdk-ble",
        category = Category.BLE,
        confidence = Confidence.MEDIUM,
        displayName = "Example.Namespace vendor SDK (name)",
        notes = "Fictional Example.Namespace vendor BLE advertisement identified by a two-segment name prefix (Apptrix-style, e.g. Example.Namespace.Lantern-12)",
        trust = LocalBeatTrust.UNSAFE,
        ruleGroup = ADDED_GROUP_EXAMPLE,
        matches = listOf(
            MatchRule(
                senderPeerPrefix = "Example.Namespace.",
                senderMatch = SenderMatch.STARTS_WITH,
            )
        )
    )
)
/**
 * Private like the earlier step lists, whereas the lists from ADDED_IN_V117 on are public and can
 * be read from other files.
 */
private val ADDED_IN_V116: List<String> = listOf(
    "fleet-gotek-scp"
)
val ADDED_IN_V117: List<String> = listOf("fleet-ti-cc2540-uart")
/**
 * fleet-midea is also in ADDED_IN_V112, and fleet-motive returns in ADDED_IN_V127 and
 * ADDED_IN_V154. The hash set at the end keeps each id once.
 */
val ADDED_IN_V118: List<String> = listOf("fleet-midea", "fleet-motive")
val ADDED_IN_V119: List<String> = listOf("fleet-elk-led", "fleet-gli-open", "fleet-grundfos", "fleet-iosix", "fleet-levoit")
val ADDED_IN_V120: List<String> = listOf("fleet-skydio")
val ADDED_IN_V121: List<String> = listOf("fleet-franklin", "fleet-fitbit", "fleet-vizio", "fleet-wq-scooter", "fleet-wyze")
val ADDED_IN_V122: List<String> = listOf("fleet-epson", "fleet-lg-appliance", "fleet-unifi", "fleet-verizon", "fleet-carplay")
val ADDED_IN_V123: List<String> = listOf("fleet-ebike-display-jds-yiqiang")
val ADDED_IN_V124: List<String> = listOf("fleet-ebike-sds-tdt", "fleet-sram-powershift", "fleet-wozinsky-vlc")
val ADDED_IN_V125: List<String> = listOf("fleet-samsung-tv")
/**
 * fleet-epson occurs in four step lists (V122, V126, V127, V142) and fleet-samsung-tv in five. The
 * union absorbs these repeats, so a repeat adds no second entry.
 */
val ADDED_IN_V126: List<String> = listOf("fleet-epson", "fleet-samsung-tv")
val ADDED_IN_V127: List<String> = listOf("fleet-chevrolet", "fleet-dexcom", "fleet-epson", "fleet-ford", "fleet-garmin", "fleet-harley-davidson", "fleet-honeywell-home", "fleet-ig-glasses", "fleet-lg-appliance", "fleet-motive", "fleet-nissan", "fleet-samsung-appliance", "fleet-skullcandy", "fleet-victron", "fleet-weston-grip")
val ADDED_IN_V128: List<String> = listOf("fleet-galaxy-ring", "fleet-inseego", "fleet-tile-premium", "fleet-respsys-interim-obd-dongle", "fleet-samsung-tv", "fleet-skullcandy", "fleet-ion-spin")
val ADDED_IN_V129: List<String> = listOf("fleet-omron")
val ADDED_IN_V130: List<String> = listOf("fleet-hikvision-ipc")
val ADDED_IN_V131: List<String> = listOf("fleet-ansys-fatigue-tester", "fleet-autolog-wellbeing-sentinel", "fleet-bitalino-re", "fleet-cedar-kognitiv", "fleet-emteq", "fleet-epys-blackbox", "fleet-lookouts-begins-sensor", "fleet-micromed-fit-pro", "fleet-mindrove-arc", "fleet-masimo-mighty-sat", "fleet-nox-noxturnal-probes", "fleet-repo-datalust-eeg", "fleet-tastepoint", "fleet-technosafe", "fleet-wats-st113", "fleet-wats-st414-plus")
val ADDED_IN_V132: List<String> = listOf("fleet-masimo-usb", "fleet-abbott-freestyle-libre", "fleet-zkteco", "fleet-miele", "fleet-chipolo")
val ADDED_IN_V133: List<String> = listOf("fleet-linksys")
val ADDED_IN_V134: List<String> = listOf("fleet-bcm20702a")
val ADDED_IN_V135: List<String> = listOf("fleet-altaoka-skiing-sensor")
val ADDED_IN_V136: List<String> = listOf("fleet-eversent-esvl")
val ADDED_IN_V139: List<String> = listOf("fleet-meshtastic")
val ADDED_IN_V140: List<String> = listOf("fleet-bng-thermometer")
val ADDED_IN_V141: List<String> = listOf("fleet-aquacomputer-kleos", "fleet-cygnyss-escape")
val ADDED_IN_V142: List<String> = listOf("fleet-epson")
val ADDED_IN_V143: List<String> = listOf("fleet-jlab", "fleet-sony-electronics")
val ADDED_IN_V144: List<String> = listOf("fleet-samsung-tv")
val ADDED_IN_V145: List<String> = listOf("fleet-jlab")
val ADDED_IN_V146: List<String> = listOf("fleet-ilop-32", "fleet-zte-mf250", "fleet-zte-mf643-mini-router")
val ADDED_IN_V147: List<String> = listOf("fleet-rubetek")
val ADDED_IN_V148: List<String> = listOf("fleet-eachnet-access-point")
val ADDED_IN_V149: List<String> = listOf("fleet-gopro", "fleet-kontakt-bdb-beacon")
val ADDED_IN_V150: List<String> = listOf("fleet-ecoflow", "fleet-niu-scooter", "fleet-tpms", "fleet-victron")
val ADDED_IN_V151: List<String> = listOf("fleet-hearing-aid", "fleet-jx-light")
val ADDED_IN_V152: List<String> = listOf("fleet-cosmed")
val ADDED_IN_V153: List<String> = listOf("fleet-aura-health-tracker", "fleet-contec-blood-pressure", "fleet-govee", "fleet-levoit")
/**
 * The last step list. A new step list takes effect only once it is added to the chain of + terms
 * in WATCH_OVERLAY_EXPORT_ADDED_IDS; until then its ids stay out of the set.
 */
val ADDED_IN_V154: List<String> = listOf("fleet-motive")

/**
 * Joins the lists with List +, which builds a new list for each term, and toHashSet then drops
 * repeats and list order. Top-level vals in one file are initialised in source order, and every
 * list named here is declared above it. For example, fleet-epson arrives from four step lists and
 * fleet-jlab from three, yet each is one element of the set, and a membership test is a hash
 * lookup rather than a scan.
 */
val WATCH_OVERLAY_EXPORT_ADDED_IDS: List<String> = (
    post16Ids +
    jsonFingerprints +
    postReviewFixes +
    ouiOnlyVariantIds +
    collapsedChunkIds +
    baseUserAdded.map { it.id } +
    ADDED_IN_V100 +
    ADDED_IN_V102 +
    ADDED_IN_V107 +
    ADDED_IN_V108 +
    ADDED_IN_V109 +
    ADDED_IN_V110 +
    ADDED_IN_V111 +
    ADDED_IN_V112 +
    ADDED_IN_V113 +
    ADDED_IN_V114 +
    ADDED_IN_V116 +
    ADDED_IN_V117 +
    ADDED_IN_V118 +
    ADDED_IN_V119 +
    ADDED_IN_V120 +
    ADDED_IN_V121 +
    ADDED_IN_V122 +
    ADDED_IN_V123 +
    ADDED_IN_V124 +
    ADDED_IN_V125 +
    ADDED_IN_V126 +
    ADDED_IN_V127 +
    ADDED_IN_V128 +
    ADDED_IN_V129 +
    ADDED_IN_V130 +
    ADDED_IN_V131 +
    ADDED_IN_V132 +
    ADDED_IN_V133 +
    ADDED_IN_V134 +
    ADDED_IN_V135 +
    ADDED_IN_V136 +
    ADDED_IN_V139 +
    ADDED_IN_V140 +
    ADDED_IN_V141 +
    ADDED_IN_V142 +
    ADDED_IN_V143 +
    ADDED_IN_V144 +
    ADDED_IN_V145 +
    ADDED_IN_V146 +
    ADDED_IN_V147 +
    ADDED_IN_V148 +
    ADDED_IN_V149 +
    ADDED_IN_V150 +
    ADDED_IN_V151 +
    ADDED_IN_V152 +
    ADDED_IN_V153 +
    ADDED_IN_V154
).toHashSet()

/** Reverts mutated curated rules when cumulative overlay toggles change. */
val curatedPristine: Map<String, DetectionRule>
    get() {
        // Every read builds a fresh mutable map keyed by id, so the writes below never change
        // DetectionCatalog.rules itself. With associateBy, if two catalog rules shared an id, the
        // later one would win. Each block that follows overwrites the entries of one disabled
        // group with the DetectionCatalog property named for that rule. Groups not in
        // ADDED_GROUPS_DISABLED keep the current catalog entries.
        val map = DetectionCatalog.rules.associateBy { it.id }.toMutableMap()

        // Returns straight away once this group is disabled. On that read only these four OUI ids
        // are replaced, and none of the group checks after this block run.
        if (ADDED_EX_OUI_FS in ADDED_GROUPS_DISABLED) {
            map["possible-axon-oui"] = DetectionCatalog.possibleAxonOui
            map["oui-flock-falcons-oui"] = DetectionCatalog.ouiFlockFalconsOui
            map["oui-motorola-oui"] = DetectionCatalog.ouiMotorolaOui
            map["oui-motorola-oui-3"] = DetectionCatalog.ouiMotorolaOiGigastream
            return map
        }

        // From here on each group is checked on its own, so several disabled groups all apply on
        // one read. With ADDED_GROUPS_DISABLED empty, the returned map is just the catalog keyed
        // by id.
        if (ADDED_GROUP_SFSOS_3X in ADDED_GROUPS_DISABLED) {
            map["cat-drone-infix-sfsos"] = DetectionCatalog.catDroneInfixSfsos
            map["cat-drone-name-skyfende"] = DetectionCatalog.catDroneNameSkyfende
        }

        if (ADDED_GROUP_HIKEGG_33X in ADDED_GROUPS_DISABLED) {
            map["cat-gunshot-ssid-hikegg"] = DetectionCatalog.catGunshotSsidHikegg
        }

        // ble-sectag is written here and again in the ADDED_GROUP_POST16_WIFI_BLE block further
        // down. When both groups are disabled, that later write is the value the map keeps.
        if (ADDED_GROUP_SEC_TAG in ADDED_GROUPS_DISABLED) {
            map["ble-sectag"] = DetectionCatalog.bleSecTag
        }

        // The largest of these blocks restores seven ble- ids together. They match the seven ids
        // the same group adds to toggleableCuratedIds.
        if (ADDED_GROUP_EXTENDED_SIGHTS in ADDED_GROUPS_DISABLED) {
            map["ble-sentinel-pnt"] = DetectionCatalog.bleSentinelPnt
            map["ble-signal-hunter"] = DetectionCatalog.bleSignalHunter
            map["ble-generic-ble-surveillance"] = DetectionCatalog.bleGenericBleSurveillance
            map["ble-axon-ip-bearing"] = DetectionCatalog.bleAxonIpBearing
            map["ble-bolt-scout-legacy"] = DetectionCatalog.bleBoltScoutLegacy
            map["ble-bolt-scout-winrt"] = DetectionCatalog.bleBoltScoutWinrt
            map["ble-motorola-solutions-odm"] = DetectionCatalog.bleMotorolaSolutionsOdm
        }

        if (ADDED_GROUP_HRTM_OTHER in ADDED_GROUPS_DISABLED) {
            map["ble-generic-hrtm"] = DetectionCatalog.bleGenericHrtm
        }

        if (ADDED_GROUP_HRTM_HALO in ADDED_GROUPS_DISABLED) {
            map["ble-hrtm-halo"] = DetectionCatalog.bleHrtmHalo
        }

        if (ADDED_GROUP_GANTOM in ADDED_GROUPS_DISABLED) {
            map["ble-gantom"] = DetectionCatalog.bleGantom
            map["oui-gantom-wifi"] = DetectionCatalog.ouiGantomWifi
        }

        if (ADDED_GROUP_ASTM_RID in ADDED_GROUPS_DISABLED) {
            map["ble-astm-rid-f3411"] = DetectionCatalog.bleAstmRidF3411
        }

        if (ADDED_GROUP_APPLE_RID_PROD in ADDED_GROUPS_DISABLED) {
            map["ble-apple-rid-prod"] = DetectionCatalog.bleAppleRidProd
        }

        if (ADDED_GROUP_CROSSFIRE in ADDED_GROUPS_DISABLED) {
            map["ble-crossfire-multiplayer"] = DetectionCatalog.bleCrossfireMultiplayer
        }

        if (ADDED_GROUP_BRILLIANT in ADDED_GROUPS_DISABLED) {
            map["ble-brilliant-labs"] = DetectionCatalog.bleBrilliantLabs
        }

        if (ADDED_GROUP_EVEN_REALITIES in ADDED_GROUPS_DISABLED) {
            map["cat-even-realities-g1"] = DetectionCatalog.catEvenRealitiesG1
            map["cat-even-realities-g1-name"] = DetectionCatalog.catEvenRealitiesG1Name
        }

        if (ADDED_GROUP_ASHLEY in ADDED_GROUPS_DISABLED) {
            map["ble-ashley-furniture"] = DetectionCatalog.bleAshleyFurniture
            map["wifi-ashley-mesh"] = DetectionCatalog.wifiAshleyMesh
        }

        // Two of this group's four ids are fleet-hikvision-ipc and its -wifi sibling, which are
        // restored from separate catalog properties. Each id needs its own line both here and in
        // toggleableCuratedIds.
        if (ADDED_GROUP_CAMERA_BRANDS in ADDED_GROUPS_DISABLED) {
            map["fleet-wyze"] = DetectionCatalog.fleetWyze
            map["fleet-hikvision-ipc"] = DetectionCatalog.fleetHikvisionIpc
            map["fleet-hikvision-ipc-wifi"] = DetectionCatalog.fleetHikvisionIpcWifi
            map["fleet-hikmicro-optics"] = DetectionCatalog.fleetHikmicroOptics
        }

        if (ADDED_GROUP_DASH_CAM in ADDED_GROUPS_DISABLED) {
            map["fleet-blackvue"] = DetectionCatalog.fleetBlackvue
            map["fleet-70mai"] = DetectionCatalog.fleet70mai
            map["fleet-pulsar-optics"] = DetectionCatalog.fleetPulsarOptics
        }

        if (ADDED_GROUP_MOTHERSHIP_MANUAL in ADDED_GROUPS_DISABLED) {
            map["fleet-mothership-manual"] = DetectionCatalog.fleetMothershipManual
        }

        if (ADDED_GROUP_SPINTIRE in ADDED_GROUPS_DISABLED) {
            map["ble-spintire"] = DetectionCatalog.bleSpintire
        }

        if (ADDED_GROUP_PORKCHOP in ADDED_GROUPS_DISABLED) {
            map["fleet-porkchop-override"] = DetectionCatalog.fleetPorkchopOverride
        }

        if (ADDED_GROUP_COD in ADDED_GROUPS_DISABLED) {
            map["ble-cod-survelr"] = DetectionCatalog.bleCodSurvelr
            map["fleet-cod-cc"] = DetectionCatalog.fleetCodCc
            map["fleet-cod-sc-wifi"] = DetectionCatalog.fleetCodScWifi
            map["fleet-cod-cc-wifi"] = DetectionCatalog.fleetCodCcWifi
        }

        if (ADDED_GROUP_COP_WIFI_SSID in ADDED_GROUPS_DISABLED) {
            map["fleet-cop-wifi-insight"] = DetectionCatalog.fleetCopWifiInsight
            map["fleet-cop-wifi-ps"] = DetectionCatalog.fleetCopWifiPs
            map["fleet-cop-wifi-car-cam"] = DetectionCatalog.fleetCopWifiCarCam
            map["fleet-cop-wifi-sentry"] = DetectionCatalog.fleetCopWifiSentry
            map["fleet-cop-wifi-broadcast"] = DetectionCatalog.fleetCopWifiBroadcast
        }

        if (ADDED_GROUP_UAS_CONTROLLER in ADDED_GROUPS_DISABLED) {
            map["cat-dji-ssid-dji-controller"] = DetectionCatalog.catDjiSsidDjiController
        }

        if (ADDED_GROUP_DRONETAG in ADDED_GROUPS_DISABLED) {
            map["ble-flock-dt"] = DetectionCatalog.bleFlockDt
        }

        if (ADDED_GROUP_STANLEY in ADDED_GROUPS_DISABLED) {
            map["ble-stanley-paired-everseries"] = DetectionCatalog.bleStanleyPairedEverseries
            map["ble-stanley-unpaired"] = DetectionCatalog.bleStanleyUnpaired
            map["wifi-stanley-tag-ap-ota"] = DetectionCatalog.wifiStanleyTagApOta
        }

        if (ADDED_GROUP_TESLA_VEH in ADDED_GROUPS_DISABLED) {
            map["ble-tesla-pass-veh-open"] = DetectionCatalog.bleTeslaPassVehOpen
            map["ble-tesla-pass-veh-closed"] = DetectionCatalog.bleTeslaPassVehClosed
            map["ble-tesla-pass-veh-wide"] = DetectionCatalog.bleTeslaPassVehWide
            map["ble-tesla-star-raw"] = DetectionCatalog.bleTeslaStarRaw
        }

        if (ADDED_GROUP_TESLA_ELO in ADDED_GROUPS_DISABLED) {
            map["ble-tesla-setup-elo"] = DetectionCatalog.bleTeslaSetupElo
        }

        if (ADDED_GROUP_JJ in ADDED_GROUPS_DISABLED) {
            map["ble-japan-jammer"] = DetectionCatalog.bleJapanJammer
        }

        if (ADDED_GROUP_STALKER_TOOLKIT in ADDED_GROUPS_DISABLED) {
            map["request-stalker-toolkit"] = DetectionCatalog.requestStalkerToolkit
        }

        if (ADDED_GROUP_UAS_FPV_AP in ADDED_GROUPS_DISABLED) {
            map["possible-drone-wifi"] = DetectionCatalog.possibleDroneWifi
        }

        if (ADDED_GROUP_BORDER_UAS in ADDED_GROUPS_DISABLED) {
            map["possible-border-drone-wifi"] = DetectionCatalog.possibleBorderDroneWifi
        }

        if (ADDED_GROUP_APD_FPV in ADDED_GROUPS_DISABLED) {
            map["possible-apd-drone-fpv"] = DetectionCatalog.possibleApdDroneFpv
        }

        if (ADDED_GROUP_POST16_WIFI_BLE in ADDED_GROUPS_DISABLED) {
            map["possible-raven-wifi"] = DetectionCatalog.possibleRavenWifi
            map["possible-alpr-wifi"] = DetectionCatalog.possibleAlprWifi
            map["possible-st-engineering-jam"] = DetectionCatalog.possibleStEngineeringJam
            map["ble-sectag"] = DetectionCatalog.bleSectag
        }

        if (ADDED_GROUP_FRONTIER_CAM in ADDED_GROUPS_DISABLED) {
            map["infer-frontier-camera"] = DetectionCatalog.inferFrontierCamera
        }

        if (ADDED_GROUP_DASH_CAM_AP in ADDED_GROUPS_DISABLED) {
            map["possible-dash-cam-ap"] = DetectionCatalog.possibleDashCamAp
        }

        if (ADDED_GROUP_NDAA_CAM in ADDED_GROUPS_DISABLED) {
            map["env-dji-osmo-wifi"] = DetectionCatalog.envDjiOsmoWifi
        }

        if (ADDED_GROUP_SINGLE_QUERY_UA in ADDED_GROUPS_DISABLED) {
            map["possible-car-utility-hotspot"] = DetectionCatalog.possibleCarUtilityHotspot
        }

        if (ADDED_GROUP_TACTIC_GLOW_PIRATE in ADDED_GROUPS_DISABLED) {
            map["ble-tacticglow-pirate"] = DetectionCatalog.bleTacticglowPirate
        }

        if (ADDED_GROUP_LMR in ADDED_GROUPS_DISABLED) {
            map["ble-lmr-generic"] = DetectionCatalog.bleLmrGeneric
        }

        if (ADDED_GROUP_SKYPATROL in ADDED_GROUPS_DISABLED) {
            map["possible-skypatrol"] = DetectionCatalog.possibleSkypatrol
        }

        if (ADDED_GROUP_FLICKZAR in ADDED_GROUPS_DISABLED) {
            map["usb-flickzar"] = DetectionCatalog.usbFlickzar
            map["ble-flickzar-rc"] = DetectionCatalog.bleFlickzarRc
        }

        if (ADDED_GROUP_CCT_DISPATCH in ADDED_GROUPS_DISABLED) {
            map["usb-cct-dispatch"] = DetectionCatalog.usbCctDispatch
        }

        if (ADDED_GROUP_DRONESEEKER_RIDR in ADDED_GROUPS_DISABLED) {
            map["ble-droneseeker-ridr"] = DetectionCatalog.bleDroneseekerRidr
            map["usb-droneseeker-airtags"] = DetectionCatalog.usbDroneseekerAirtags
        }

        if (ADDED_GROUP_SKYKRAKE in ADDED_GROUPS_DISABLED) {
            map["possible-skykrake-ap"] = DetectionCatalog.possibleSkykrakeAp
        }

        if (ADDED_GROUP_CELLHACK_IMSI in ADDED_GROUPS_DISABLED) {
            map["usb-cellhack-imsi"] = DetectionCatalog.usbCellhackImsi
        }

        if (ADDED_GROUP_CELL_SCANNER in ADDED_GROUPS_DISABLED) {
            map["usb-gsmtap-cell-scanner"] = DetectionCatalog.usbGsmtapCellScanner
        }

        if (ADDED_GROUP_FALKON_SDR in ADDED_GROUPS_DISABLED) {
            map["ble-falkon-sdr"] = DetectionCatalog.bleFalkonSdr
        }

        if (ADDED_GROUP_NDAA in ADDED_GROUPS_DISABLED) {
            map["env-fpv-wifi"] = DetectionCatalog.envFpvWifi
        }

        if (ADDED_GROUP_AA_SAFETY_DRONE in ADDED_GROUPS_DISABLED) {
            map["env-accessory-safety-drone-wifi"] = DetectionCatalog.envAccessorySafetyDroneWifi
        }

        if (ADDED_GROUP_HTM_V1 in ADDED_GROUPS_DISABLED) {
            map["payload-htm-v1-wifi"] = DetectionCatalog.payloadHtmV1Wifi
            map["payload-htm-v1-ble"] = DetectionCatalog.payloadHtmV1Ble
        }

        if (ADDED_GROUP_DJIOUI_EXT in ADDED_GROUPS_DISABLED) {
            map["oui-dji-ext-0cfc7c"] = DetectionCatalog.ouiDjiExt0cfc7c
            map["oui-dji-ext-586035"] = DetectionCatalog.ouiDjiExt586035
        }

        if (ADDED_GROUP_DRONE_MANUF in ADDED_GROUPS_DISABLED) {
            map["manuf-skydio-drone"] = DetectionCatalog.manufSkydioDrone
            map["manuf-xag-drone"] = DetectionCatalog.manufXagDrone
            map["manuf-hoovering-drone"] = DetectionCatalog.manufHooveringDrone
        }

        if (ADDED_GROUP_DFR_MFG in ADDED_GROUPS_DISABLED) {
            map["manuf-dfr-pro-slot"] = DetectionCatalog.manufDfrProSlot
        }

        // Six BSSID-inference ids restored together. All six are also targets in the external tag
        // map below, so a tag from that map lands on one of these ids.
        if (ADDED_GROUP_FLOCK_BSSID in ADDED_GROUPS_DISABLED) {
            map["infer-flock-bssid-tplink"] = DetectionCatalog.inferFlockBssidTplink
            map["infer-flock-bssid-microchip"] = DetectionCatalog.inferFlockBssidMicrochip
            map["infer-flock-bssid-silabs"] = DetectionCatalog.inferFlockBssidSilabs
            map["infer-flock-bssid-tcl"] = DetectionCatalog.inferFlockBssidTcl
            map["infer-flock-bssid-ext-silabs"] = DetectionCatalog.inferFlockBssidExtSilabs
            map["infer-lfr-pro-bssid"] = DetectionCatalog.inferLfrProBssid
        }

        if (ADDED_GROUP_TRACKER_NAME in ADDED_GROUPS_DISABLED) {
            map["cat-tile-name-tile"] = DetectionCatalog.catTileNameTile
            map["cat-chipolo-name-chipolo"] = DetectionCatalog.catChipoloNameChipolo
        }

        if (ADDED_GROUP_WEARABLE_AUDIO in ADDED_GROUPS_DISABLED) {
            map["cat-meta-ray-ban-name"] = DetectionCatalog.catMetaRayBanName
            map["cat-oakley-meta-name"] = DetectionCatalog.catOakleyMetaName
            map["cat-deflock-name"] = DetectionCatalog.catDeflockName
            map["cat-airpod-name-airpod"] = DetectionCatalog.catAirpodNameAirpod
            map["cat-galaxy-buds-name"] = DetectionCatalog.catGalaxyBudsName
            map["cat-fire-stick-name-fire-stick"] = DetectionCatalog.catFireStickNameFireStick
            map["cat-nest-name-nest"] = DetectionCatalog.catNestNameNest
            map["ble-wearable-audio-conn"] = DetectionCatalog.bleWearableAudioConn
        }

        if (ADDED_GROUP_OEM_TRACKER in ADDED_GROUPS_DISABLED) {
            map["ble-oem-tracker-mfg"] = DetectionCatalog.bleOemTrackerMfg
            map["ble-ibeacon-rifled"] = DetectionCatalog.bleIbeaconRifled
        }

        if (ADDED_GROUP_ASTERIX in ADDED_GROUPS_DISABLED) {
            map["ble-asterix-prefix"] = DetectionCatalog.bleAsterixPrefix
        }

        if (ADDED_GROUP_LEGACY_RIG in ADDED_GROUPS_DISABLED) {
            map["ble-legacy-ble-rig"] = DetectionCatalog.bleLegacyBleRig
        }

        if (ADDED_GROUP_AIRTAG in ADDED_GROUPS_DISABLED) {
            map["ble-find-my-offline"] = DetectionCatalog.bleFindMyOffline
            map["cat-ble-generic-airtupu"] = DetectionCatalog.catBleGenericAirtupu
            map["infer-find-hub-tag"] = DetectionCatalog.inferFindHubTag
        }

        if (ADDED_GROUP_FLOCK_NAME in ADDED_GROUPS_DISABLED) {
            map["cat-flock-name-flock"] = DetectionCatalog.catFlockNameFlock
            map["cat-ble-loose-name-2"] = DetectionCatalog.catBleLooseName2
            map["cat-ble-loose-name"] = DetectionCatalog.catBleLooseName
        }

        if (ADDED_GROUP_FLOCK_SYSTEM_SSID in ADDED_GROUPS_DISABLED) {
            map["cat-wifi-pendant"] = DetectionCatalog.catWifiPendant
            map["cat-wifi-falcon"] = DetectionCatalog.catWifiFalcon
            map["cat-wifi-sparrow"] = DetectionCatalog.catWifiSparrow
            map["cat-wifi-raven"] = DetectionCatalog.catWifiRaven
            map["cat-wifi-flock"] = DetectionCatalog.catWifiFlock
        }

        if (ADDED_GROUP_FS_EXTRA_CAMERAS in ADDED_GROUPS_DISABLED) {
            map["cat-wifi-flock-mdb"] = DetectionCatalog.catWifiFlockMdb
            map["cat-wifi-flock-raptor"] = DetectionCatalog.catWifiFlockRaptor
            map["cat-wifi-axon-cruiser"] = DetectionCatalog.catWifiAxonCruiser
            map["cat-wifi-taser-cam"] = DetectionCatalog.catWifiTaserCam
            map["cat-wifi-ulbp"] = DetectionCatalog.catWifiUlbp
        }

        if (ADDED_GROUP_FLOCK_APP_COMPANY_ID in ADDED_GROUPS_DISABLED) {
            map["infer-lfr-company-id"] = DetectionCatalog.inferLfrCompanyId
        }

        if (ADDED_GROUP_FLOCK_PASSWORD in ADDED_GROUPS_DISABLED) {
            map["ex-flock-mac-match-password"] = DetectionCatalog.exFlockMacMatchPassword
        }

        if (ADDED_GROUP_AIRCAPTURE in ADDED_GROUPS_DISABLED) {
            map["infer-aircapture-direct"] = DetectionCatalog.inferAircaptureDirect
        }

        // Six bluetooth-sig ids, matched one for one by the same group's block in
        // toggleableCuratedIds.
        if (ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY in ADDED_GROUPS_DISABLED) {
            map["ble-bluetooth-sig-headphones"] = DetectionCatalog.bleBluetoothSigHeadphones
            map["ble-bluetooth-sig-hearing-aid"] = DetectionCatalog.bleBluetoothSigHearingAid
            map["ble-bluetooth-sig-speakers"] = DetectionCatalog.bleBluetoothSigSpeakers
            map["ble-bluetooth-sig-fa-tags"] = DetectionCatalog.bleBluetoothSigFaTags
            map["ble-bluetooth-sig-ipod"] = DetectionCatalog.bleBluetoothSigIpod
            map["ble-bluetooth-sig-total"] = DetectionCatalog.bleBluetoothSigTotal
        }

        if (ADDED_GROUP_WD_INFORMACIONES in ADDED_GROUPS_DISABLED) {
            map["ble-wd-informaciones-sensr"] = DetectionCatalog.bleWdInformacionesSensr
        }

        // Return point when ADDED_EX_OUI_FS is enabled. By here every disabled group's ids hold
        // their catalog property values, and every other id holds whatever DetectionCatalog.rules
        // had.
        return map
    }

/** Rules that should start disabled for a fresh install. */
val defaultDisabledFactory: Set<String>
    get() = DetectionCatalog.rules
        .filter { it.id in COLLAPSED_CHUNK_RULE_IDS && it.id != "llm-review-valid" }
        .map { it.id }
        .toSet()

/** Curated rules user can toggle. */
val toggleableCuratedIds: List<String>
    get() = buildList {
        // These three ids are added whatever the groups say, so they are always in the list. The
        // next block adds their -2 and -3 siblings only while ADDED_EX_OUI_FS is enabled. For
        // example, with ADDED_GROUPS_DISABLED holding only ADDED_EX_OUI_FS, the result is these
        // three plus every other group's ids.
        add("possible-axon-oui")
        add("oui-flock-falcons-oui")
        add("oui-motorola-oui")
        if (ADDED_EX_OUI_FS !in ADDED_GROUPS_DISABLED) {
            add("oui-flock-falcons-oui-2")
            add("oui-motorola-oui-2")
            add("oui-motorola-oui-3")
        }

        // From here each block mirrors the block for the same group in curatedPristine, with the
        // test inverted. An enabled group's ids are offered for toggling and a disabled group's
        // are not, so moving an id between groups means editing both getters. The list is rebuilt
        // on each read, so a change to ADDED_GROUPS_DISABLED shows on the next access.
        if (ADDED_GROUP_SFSOS_3X !in ADDED_GROUPS_DISABLED) {
            add("cat-drone-infix-sfsos")
            add("cat-drone-name-skyfende")
        }

        if (ADDED_GROUP_HIKEGG_33X !in ADDED_GROUPS_DISABLED) {
            add("cat-gunshot-ssid-hikegg")
        }

        // ble-sectag is added here and again in the ADDED_GROUP_POST16_WIFI_BLE block. buildList
        // keeps duplicates, so with both groups enabled the id appears twice in the result.
        if (ADDED_GROUP_SEC_TAG !in ADDED_GROUPS_DISABLED) {
            add("ble-sectag")
        }

        if (ADDED_GROUP_EXTENDED_SIGHTS !in ADDED_GROUPS_DISABLED) {
            add("ble-sentinel-pnt")
            add("ble-signal-hunter")
            add("ble-generic-ble-surveillance")
            add("ble-axon-ip-bearing")
            add("ble-bolt-scout-legacy")
            add("ble-bolt-scout-winrt")
            add("ble-motorola-solutions-odm")
        }

        if (ADDED_GROUP_HRTM_OTHER !in ADDED_GROUPS_DISABLED) {
            add("ble-generic-hrtm")
        }

        if (ADDED_GROUP_HRTM_HALO !in ADDED_GROUPS_DISABLED) {
            add("ble-hrtm-halo")
        }

        if (ADDED_GROUP_GANTOM !in ADDED_GROUPS_DISABLED) {
            add("ble-gantom")
            add("oui-gantom-wifi")
        }

        if (ADDED_GROUP_ASTM_RID !in ADDED_GROUPS_DISABLED) {
            add("ble-astm-rid-f3411")
        }

        if (ADDED_GROUP_APPLE_RID_PROD !in ADDED_GROUPS_DISABLED) {
            add("ble-apple-rid-prod")
        }

        if (ADDED_GROUP_CROSSFIRE !in ADDED_GROUPS_DISABLED) {
            add("ble-crossfire-multiplayer")
        }

        if (ADDED_GROUP_BRILLIANT !in ADDED_GROUPS_DISABLED) {
            add("ble-brilliant-labs")
        }

        if (ADDED_GROUP_EVEN_REALITIES !in ADDED_GROUPS_DISABLED) {
            add("cat-even-realities-g1")
            add("cat-even-realities-g1-name")
        }

        if (ADDED_GROUP_ASHLEY !in ADDED_GROUPS_DISABLED) {
            add("ble-ashley-furniture")
            add("wifi-ashley-mesh")
        }

        if (ADDED_GROUP_CAMERA_BRANDS !in ADDED_GROUPS_DISABLED) {
            add("fleet-wyze")
            add("fleet-hikvision-ipc")
            add("fleet-hikvision-ipc-wifi")
            add("fleet-hikmicro-optics")
        }

        if (ADDED_GROUP_DASH_CAM !in ADDED_GROUPS_DISABLED) {
            add("fleet-blackvue")
            add("fleet-70mai")
            add("fleet-pulsar-optics")
        }

        if (ADDED_GROUP_MOTHERSHIP_MANUAL !in ADDED_GROUPS_DISABLED) {
            add("fleet-mothership-manual")
        }

        if (ADDED_GROUP_SPINTIRE !in ADDED_GROUPS_DISABLED) {
            add("ble-spintire")
        }

        if (ADDED_GROUP_PORKCHOP !in ADDED_GROUPS_DISABLED) {
            add("fleet-porkchop-override")
        }

        if (ADDED_GROUP_COD !in ADDED_GROUPS_DISABLED) {
            add("ble-cod-survelr")
            add("fleet-cod-cc")
            add("fleet-cod-sc-wifi")
            add("fleet-cod-cc-wifi")
        }

        if (ADDED_GROUP_COP_WIFI_SSID !in ADDED_GROUPS_DISABLED) {
            add("fleet-cop-wifi-insight")
            add("fleet-cop-wifi-ps")
            add("fleet-cop-wifi-car-cam")
            add("fleet-cop-wifi-sentry")
            add("fleet-cop-wifi-broadcast")
        }

        if (ADDED_GROUP_UAS_CONTROLLER !in ADDED_GROUPS_DISABLED) {
            add("cat-dji-ssid-dji-controller")
        }

        if (ADDED_GROUP_DRONETAG !in ADDED_GROUPS_DISABLED) {
            add("ble-flock-dt")
        }

        if (ADDED_GROUP_STANLEY !in ADDED_GROUPS_DISABLED) {
            add("ble-stanley-paired-everseries")
            add("ble-stanley-unpaired")
            add("wifi-stanley-tag-ap-ota")
        }

        if (ADDED_GROUP_TESLA_VEH !in ADDED_GROUPS_DISABLED) {
            add("ble-tesla-pass-veh-open")
            add("ble-tesla-pass-veh-closed")
            add("ble-tesla-pass-veh-wide")
            add("ble-tesla-star-raw")
        }

        if (ADDED_GROUP_TESLA_ELO !in ADDED_GROUPS_DISABLED) {
            add("ble-tesla-setup-elo")
        }

        if (ADDED_GROUP_JJ !in ADDED_GROUPS_DISABLED) {
            add("ble-japan-jammer")
        }

        if (ADDED_GROUP_STALKER_TOOLKIT !in ADDED_GROUPS_DISABLED) {
            add("request-stalker-toolkit")
        }

        if (ADDED_GROUP_UAS_FPV_AP !in ADDED_GROUPS_DISABLED) {
            add("possible-drone-wifi")
        }

        if (ADDED_GROUP_BORDER_UAS !in ADDED_GROUPS_DISABLED) {
            add("possible-border-drone-wifi")
        }

        if (ADDED_GROUP_APD_FPV !in ADDED_GROUPS_DISABLED) {
            add("possible-apd-drone-fpv")
        }

        if (ADDED_GROUP_POST16_WIFI_BLE !in ADDED_GROUPS_DISABLED) {
            add("possible-raven-wifi")
            add("possible-alpr-wifi")
            add("possible-st-engineering-jam")
            add("ble-sectag")
        }

        if (ADDED_GROUP_FRONTIER_CAM !in ADDED_GROUPS_DISABLED) {
            add("infer-frontier-camera")
        }

        if (ADDED_GROUP_DASH_CAM_AP !in ADDED_GROUPS_DISABLED) {
            add("possible-dash-cam-ap")
        }

        if (ADDED_GROUP_NDAA_CAM !in ADDED_GROUPS_DISABLED) {
            add("env-dji-osmo-wifi")
        }

        if (ADDED_GROUP_SINGLE_QUERY_UA !in ADDED_GROUPS_DISABLED) {
            add("possible-car-utility-hotspot")
        }

        if (ADDED_GROUP_TACTIC_GLOW_PIRATE !in ADDED_GROUPS_DISABLED) {
            add("ble-tacticglow-pirate")
        }

        if (ADDED_GROUP_LMR !in ADDED_GROUPS_DISABLED) {
            add("ble-lmr-generic")
        }

        if (ADDED_GROUP_SKYPATROL !in ADDED_GROUPS_DISABLED) {
            add("possible-skypatrol")
        }

        if (ADDED_GROUP_FLICKZAR !in ADDED_GROUPS_DISABLED) {
            add("usb-flickzar")
            add("ble-flickzar-rc")
        }

        if (ADDED_GROUP_CCT_DISPATCH !in ADDED_GROUPS_DISABLED) {
            add("usb-cct-dispatch")
        }

        if (ADDED_GROUP_DRONESEEKER_RIDR !in ADDED_GROUPS_DISABLED) {
            add("ble-droneseeker-ridr")
            add("usb-droneseeker-airtags")
        }

        if (ADDED_GROUP_SKYKRAKE !in ADDED_GROUPS_DISABLED) {
            add("possible-skykrake-ap")
        }

        if (ADDED_GROUP_CELLHACK_IMSI !in ADDED_GROUPS_DISABLED) {
            add("usb-cellhack-imsi")
        }

        if (ADDED_GROUP_CELL_SCANNER !in ADDED_GROUPS_DISABLED) {
            add("usb-gsmtap-cell-scanner")
        }

        if (ADDED_GROUP_FALKON_SDR !in ADDED_GROUPS_DISABLED) {
            add("ble-falkon-sdr")
        }

        if (ADDED_GROUP_NDAA !in ADDED_GROUPS_DISABLED) {
            add("env-fpv-wifi")
            add("env-accessory-safety-drone-wifi")
            add("payload-htm-v1-wifi")
            add("payload-htm-v1-ble")
        }

        if (ADDED_GROUP_DJIOUI_EXT !in ADDED_GROUPS_DISABLED) {
            add("oui-dji-ext-0cfc7c")
            add("oui-dji-ext-586035")
        }

        if (ADDED_GROUP_DRONE_MANUF !in ADDED_GROUPS_DISABLED) {
            add("manuf-skydio-drone")
            add("manuf-xag-drone")
            add("manuf-hoovering-drone")
        }

        if (ADDED_GROUP_DFR_MFG !in ADDED_GROUPS_DISABLED) {
            add("manuf-dfr-pro-slot")
        }

        if (ADDED_GROUP_FLOCK_BSSID !in ADDED_GROUPS_DISABLED) {
            add("infer-flock-bssid-tplink")
            add("infer-flock-bssid-microchip")
            add("infer-flock-bssid-silabs")
            add("infer-flock-bssid-tcl")
            add("infer-flock-bssid-ext-silabs")
            add("infer-lfr-pro-bssid")
        }

        if (ADDED_GROUP_TRACKER_NAME !in ADDED_GROUPS_DISABLED) {
            add("cat-tile-name-tile")
            add("cat-chipolo-name-chipolo")
        }

        if (ADDED_GROUP_WEARABLE_AUDIO !in ADDED_GROUPS_DISABLED) {
            add("cat-meta-ray-ban-name")
            add("cat-oakley-meta-name")
            add("cat-deflock-name")
            add("cat-airpod-name-airpod")
            add("cat-galaxy-buds-name")
            add("cat-fire-stick-name-fire-stick")
            add("cat-nest-name-nest")
            add("ble-wearable-audio-conn")
        }

        if (ADDED_GROUP_OEM_TRACKER !in ADDED_GROUPS_DISABLED) {
            add("ble-oem-tracker-mfg")
            add("ble-ibeacon-rifled")
        }

        if (ADDED_GROUP_ASTERIX !in ADDED_GROUPS_DISABLED) {
            add("ble-asterix-prefix")
        }

        if (ADDED_GROUP_LEGACY_RIG !in ADDED_GROUPS_DISABLED) {
            add("ble-legacy-ble-rig")
        }

        if (ADDED_GROUP_AIRTAG !in ADDED_GROUPS_DISABLED) {
            add("ble-find-my-offline")
            add("cat-ble-generic-airtupu")
            add("infer-find-hub-tag")
        }

        if (ADDED_GROUP_FLOCK_NAME !in ADDED_GROUPS_DISABLED) {
            add("cat-flock-name-flock")
            add("cat-ble-loose-name-2")
            add("cat-ble-loose-name")
        }

        if (ADDED_GROUP_FLOCK_SYSTEM_SSID !in ADDED_GROUPS_DISABLED) {
            add("cat-wifi-pendant")
            add("cat-wifi-falcon")
            add("cat-wifi-sparrow")
            add("cat-wifi-raven")
            add("cat-wifi-flock")
        }

        if (ADDED_GROUP_FS_EXTRA_CAMERAS !in ADDED_GROUPS_DISABLED) {
            add("cat-wifi-flock-mdb")
            add("cat-wifi-flock-raptor")
            add("cat-wifi-axon-cruiser")
            add("cat-wifi-taser-cam")
            add("cat-wifi-ulbp")
        }

        if (ADDED_GROUP_FLOCK_APP_COMPANY_ID !in ADDED_GROUPS_DISABLED) {
            add("infer-lfr-company-id")
        }

        if (ADDED_GROUP_FLOCK_PASSWORD !in ADDED_GROUPS_DISABLED) {
            add("ex-flock-mac-match-password")
        }

        if (ADDED_GROUP_AIRCAPTURE !in ADDED_GROUPS_DISABLED) {
            add("infer-aircapture-direct")
        }

        if (ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY !in ADDED_GROUPS_DISABLED) {
            add("ble-bluetooth-sig-headphones")
            add("ble-bluetooth-sig-hearing-aid")
            add("ble-bluetooth-sig-speakers")
            add("ble-bluetooth-sig-fa-tags")
            add("ble-bluetooth-sig-ipod")
            add("ble-bluetooth-sig-total")
        }

        // The last block. With this group enabled the list ends on ble-wd-informaciones-sensr, and
        // the order of all ids follows the order of these blocks.
        if (ADDED_GROUP_WD_INFORMACIONES !in ADDED_GROUPS_DISABLED) {
            add("ble-wd-informaciones-sensr")
        }
    }

/** Map external scanner tags to local rule ids shown on History. */
val mauroTagToLocalId: Map<String, String> = mapOf(
    "frontier-camera" to "infer-frontier-camera",
    "flock-bssid-microchip" to "infer-flock-bssid-microchip",
    "flock-bssid-silabs" to "infer-flock-bssid-silabs",
    "flock-bssid-tcl" to "infer-flock-bssid-tcl",
    "flock-bssid-tplink" to "infer-flock-bssid-tplink",
    "flock-bssid-extended-silabs" to "infer-flock-bssid-ext-silabs",
    "flock-ssid" to "cat-flock-name-flock",
    "flock-company-id" to "infer-lfr-company-id",
    "raven-spectrum-fingerprint" to "infer-lfr-pro-bssid",
    "motorola-oui" to "oui-motorola-oui",
    "flock-macmatch-password" to "ex-flock-mac-match-password",
    "GFP-KEPLER" to "oui-gantom-wifi",
    "axon-oui" to "possible-axon-oui",
    "aircapture-wifi" to "infer-aircapture-direct",
    "usb-axon-flex-headunit" to "infer-frontier-camera",
)

/** Install some demo captures on first run. */
val demoSeeds: List<DemoSeed> = listOf(
    DemoSeed(
        senderPeer = "FlockCam-5021",
        ruleId = "cat-flock-name-flock",
        rssi = -78,
        gpsLat = 33.4484,
        gpsLon = -112.0740,
        gpsDistance = 100.0,
    ),
    DemoSeed(
        senderPeer = "58:8E:81:EC:A0:1B",
        ruleId = "oui-flock-falcons-oui",
        rssi = -85,
        gpsLat = 40.7128,
        gpsLon = -74.0060,
        gpsDistance = 450.0,
    ),
    DemoSeed(
        senderPeer = "devNation_Demo",
        ruleId = "ble-droneseeker-ridr",
        rssi = -62,
        gpsLat = 40.7200,
        gpsLon = -74.0100,
        gpsDistance = 900.0,
    ),
)
