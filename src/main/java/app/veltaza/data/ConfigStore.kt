/*
 * Holds the fixed data that decides which detection rules exist, which ones an overlay export
 * treats as added, and which curated rules a user may switch on or off. Blocks of earlier display
 * text sit beside per-step lists of added rule ids, and those lists are merged into one
 * deduplicated id set. Two getters read the shared ADDED_GROUPS_DISABLED set on every access and
 * mirror each other. A disabled group has its rules put back from DetectionCatalog properties in
 * curatedPristine, and it drops out of toggleableCuratedIds. Further values map outside scanner
 * tags to local rule ids and describe demo captures for a first run. After them come the catalog
 * steps that bring a stored signature catalog up to the stock one, and the store that loads and
 * saves the config.
 */
package app.veltaza.data

import android.content.Context
import app.veltaza.domain.AlertFeed
import app.veltaza.domain.AppSettings
import app.veltaza.domain.DefaultCatalog
import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.RadioKind
import app.veltaza.domain.RuleKind
import app.veltaza.domain.TakInstall
import app.veltaza.domain.WatchTarget
import app.veltaza.domain.stockPresets
import app.veltaza.domain.offerLiveTourOnce
import app.veltaza.domain.withOverlayBasemaps
import app.veltaza.domain.withRetiredImageryTopo
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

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
 * BRILLIANT_RULES_BEFORE_V114 matches this same text, in a contains test and as a glob prefix,
 * each written there as its own literal.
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
 * This name is also the text EVEN_RULES_BEFORE_V114 matches, written there as its own literal, so
 * editing it changes only the stored name text.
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
 * Uppercase colon-separated prefixes. Rule text in lowercase still matches because catalog93Fleet
 * uppercases it before the lookup.
 */
private val FS_EXT_SILABS_OUIS =
    setOf("04:0D:84", "1C:34:F1", "38:5B:44", "94:34:69", "B4:E3:F9", "F0:82:C0")
/**
 * Compared after uppercasing, so "flock" and "Flock" rule text both match.
 */
private val FLOCK_LOOSE_NAMES = setOf("FLOCK", "FLCK", "CONDOR", "FALCON", "SPARROW")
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
val ADDED_IN_V135: List<String> = listOf("fleet-hearing-aid")
val ADDED_IN_V136: List<String> = listOf("fleet-eversent-esvl")
val ADDED_IN_V137: List<String> = listOf("fleet-phonak")
val ADDED_IN_V138: List<String> = listOf("fleet-mxt144")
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
val WATCH_OVERLAY_EXPORT_ADDED_IDS: Set<String> = (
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
    ADDED_IN_V137 +
    ADDED_IN_V138 +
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

        // When this group is disabled, these four OUI ids are replaced, and the group checks after
        // this block still run.
        if (ADDED_EX_OUI_FS in ADDED_GROUPS_DISABLED) {
            map["possible-axon-oui"] = DetectionCatalog.possibleAxonOui
            map["oui-flock-falcons-oui"] = DetectionCatalog.ouiFlockFalconsOui
            map["oui-motorola-oui"] = DetectionCatalog.ouiMotorolaOui
            map["oui-motorola-oui-3"] = DetectionCatalog.ouiMotorolaOiGigastream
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

        // Single return point. By here every disabled group's ids hold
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
        }

        if (ADDED_GROUP_AA_SAFETY_DRONE !in ADDED_GROUPS_DISABLED) {
            add("env-accessory-safety-drone-wifi")
        }

        if (ADDED_GROUP_HTM_V1 !in ADDED_GROUPS_DISABLED) {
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

/*
 * Holds fixed snapshots of earlier configuration as file-private constants: match-rule lists as
 * they stood before a given release, and per-id note text from before a release. Every value is a
 * read-only List or Map built once when the file's top-level properties initialize, and nothing
 * here changes them. A MatchRule pairs a RuleKind with a pattern string or a companyId, sometimes
 * adds a dataPrefixHex, and sometimes names a RadioKind. Because each property is private, only
 * code in this same file can read them.
 */
// Lookup tables: match rules and notes kept from earlier releases.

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

/**
 * The four MANUFACTURER_DATA rules share companyId 1 and differ only in dataPrefixHex, 80 through 83.
 * A rule holds one dataPrefixHex, so four accepted values need four rules. TPMS* needs the name to
 * start with those letters.
 */
private val TPMS_RULES_BEFORE_V150: List<MatchRule> = listOf(
    MatchRule(RuleKind.NAME_GLOB, "TPMS*", radio = RadioKind.BLE),
    MatchRule(RuleKind.SERVICE_UUID, "FBB0"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, dataPrefixHex = "80"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, dataPrefixHex = "81"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, dataPrefixHex = "82"),
    MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 1, dataPrefixHex = "83"),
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

/*
 * A helper adds only the ids in these lists that the stock map actually contains. mapNotNull drops
 * an id that DefaultCatalog does not provide, without any error.
 */
/**
 * Merge the stock fleets listed in ADDED_IN_V100, and their default watchlist entries, into an
 * older saved catalog so existing installs get the new rows (user-added fleets are never removed).
 */
fun catalog100Migrate(
    fleets: List<Fleet>,
    watchlist: List<WatchTarget>,
    stock: Map<String, Fleet>,
): Pair<List<Fleet>, List<WatchTarget>> {
    val fleetIds = fleets.map { it.id }.toSet()
    // Ids already in the save are skipped, whether they belong to stock or user-created fleets, so
    // running this twice adds nothing. Example: if the saved fleets hold only fleet-elrs,
    // addedFleets becomes the stock fleet-xiaomi-mihome and fleet-ezviz.
    val addedFleets = ADDED_IN_V100.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // The list is sorted only when something was added, so an unchanged catalog keeps its stored
    // order. Sorting compares lowercase names, so it ignores case.
    val mergedFleets = if (addedFleets.isNotEmpty()) {
        (fleets + addedFleets).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
    // Targets with a null fleetId are ignored. A fleet that already has any watchlist target gets
    // none of its default rules, even if some of them were deleted.
    val watchFleetIds = watchlist.mapNotNull { it.fleetId }.toSet()
    val addedRules = DefaultCatalog.defaultWatchlist()
        .filter { it.fleetId in ADDED_IN_V100 && it.fleetId !in watchFleetIds }
    // Default rules are appended at the end of the watchlist; unlike fleets, they are not sorted.
    val mergedWatch = if (addedRules.isNotEmpty()) watchlist + addedRules else watchlist
    return mergedFleets to mergedWatch
}

/** Add the stock fleets listed in ADDED_IN_V102 so users pick up new catalog rows without reset. */
fun catalog102Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    // Uses the same append-then-sort steps as catalog100Migrate, but takes no watchlist, so it
    // only ever adds fleets.
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V102.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Meta Quest fleet and refresh the Meta glasses notes. */
fun catalog103Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V103.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // Replace the built-in Meta glasses notes with the stock text while they still hold the old default.
    return fleets.map { fleet ->
        if (!fleet.builtIn || fleet.id != "fleet-meta-glasses") return@map fleet
        val seed = stock[fleet.id] ?: return@map fleet
        val oldNotes = "Ray-Ban Meta, Oakley Meta, or Meta Display smart glasses, or a Quest / other Meta wearable."
        // The check is exact string equality, so notes the user has edited, even by one character,
        // are kept. After one replacement the notes no longer match, so a later run changes
        // nothing.
        if (fleet.notes == oldNotes) fleet.copy(notes = seed.notes) else fleet
    }.let { refreshed ->
        if (added.isNotEmpty()) {
            (refreshed + added).sortedBy { it.name.lowercase() }
        } else {
            refreshed
        }
    }
}

/** Add the HomeKit fleet. */
fun catalog107Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V107.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Matter fleet. */
fun catalog108Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V108.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Sidewalk fleet and refresh the Amazon fleet notes. */
fun catalog109Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V109.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // Works like the notes refresh in catalog103Migrate, but targets the built-in fleet-amazon
    // entry.
    val refreshed = fleets.map { fleet ->
        if (!fleet.builtIn || fleet.id != "fleet-amazon") return@map fleet
        val seed = stock[fleet.id] ?: return@map fleet
        val oldNotes = "Amazon Echo, Fire, or Kindle when it advertises. Not every AmazonBasics gadget."
        if (fleet.notes == oldNotes) fleet.copy(notes = seed.notes) else fleet
    }
    // The refreshed notes are returned even when no fleet was added; the list is re-sorted only
    // when something was added.
    return if (added.isNotEmpty()) {
        (refreshed + added).sortedBy { it.name.lowercase() }
    } else {
        refreshed
    }
}

/** Add the BTHome fleet. */
fun catalog110Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V110.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Exposure Notification fleet. */
fun catalog111Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V111.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/*
 * Catalog migrations, one per version step, merge newer built-in fleets from the stock catalog
 * into a saved fleet list. Each looks up the ids in its ADDED_IN list in stock, keeps those the
 * saved list lacks, and re-sorts by lowercased name. Some steps then replace a built-in's notes
 * with the stock notes, but only when the saved notes exactly equal an older default text, so
 * notes the user edited stay. Repeating a step adds nothing twice, since present ids are filtered
 * out and refreshed notes no longer match the old text.
 */
// Catalog migrations: add the built-in fleets and watch targets that a saved catalog lacks,
// and refresh built-in notes that still hold an older default text.

fun catalog112Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    // Ids already saved, built-in or not, block re-adding that stock fleet.
    val existingIds = fleets.map { it.id }.toSet()
    // Ids in ADDED_IN_V112 that stock lacks are dropped silently by mapNotNull.
    val addedBuiltins = ADDED_IN_V112
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    // The list is re-sorted only when something was added; otherwise the saved order is kept.
    // Sorting is stable, so names equal apart from case keep their relative order.
    var out = if (addedBuiltins.isNotEmpty()) {
        (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }

    // A built-in whose notes still equal this text takes the stock notes.
    val fixed = out.map { f ->
        if (!f.builtIn) return@map f
        val stockFleet = stock[f.id] ?: return@map f
        // Fleets not listed here return unchanged from the else branch.
        val prevNotes = when (f.id) {
            "fleet-unifi" ->
                "UniFi / Ubiquiti name on Wi-Fi or BLE. Prefer UniFi AP for BSSID hits. " +
                    "Instant cameras stay on UniFi Protect."
            "fleet-samsung-appliance" ->
                "Samsung Family Hub fridge, range, or oven setup Wi-Fi. Not a SmartTag."
            "fleet-osmo" ->
                "DJI Osmo handheld / action camera (Action, Pocket, 360, Nano). Not a flying " +
                    "DJI aircraft."
            else -> return@map f
        }
        // The comparison is exact and case-sensitive, so any edit to the text keeps the user's
        // notes.
        if (f.notes != prevNotes) return@map f
        f.copy(notes = stockFleet.notes)
    }
    out = fixed
    return out
}

/**
 * Only adds built-ins. Example: saved ids {a, b}, ADDED_IN_V113 = [c, d], stock holds only c; the
 * result is a, b and c sorted by lowercased name.
 */
fun catalog113Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existingIds = fleets.map { it.id }.toSet()
    val addedBuiltins = ADDED_IN_V113
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    // With nothing to add, the same list instance comes back unsorted.
    if (addedBuiltins.isEmpty()) return fleets
    return (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
}

/**
 * Also returns the watchlist, because two built-ins get renamed here and their default watch
 * targets must follow.
 */
fun catalog114Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
    watchlist: List<WatchTarget>,
): Pair<List<Fleet>, List<WatchTarget>> {
    val existingIds = fleets.map { it.id }.toSet()
    val addedBuiltins = ADDED_IN_V114
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    var fleetsOut = if (addedBuiltins.isNotEmpty()) {
        (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }

    fleetsOut = fleetsOut.map { f ->
        if (!f.builtIn) return@map f
        // A built-in with no stock entry is left as it is.
        val stockFleet = stock[f.id] ?: return@map f
        // Built-ins whose notes still equal this text take the stock notes.
        val prevNotes = when (f.id) {
            "fleet-mbux" -> "Mercedes MBUX in-car hotspot. Factory name from the car."
            "fleet-gm-hotspot" ->
                "GM in-car hotspot (Cadillac, GMC, Buick). myChevrolet has its own row. " +
                    "BSSID is often randomized."
            "fleet-nissan" -> "Nissan or Infiniti phone-as-key / infotainment."
            "fleet-carlink" ->
                "Aftermarket CarPlay / Android Auto adapter hotspot (CARLINK-). Head-unit " +
                    "dongle, not the car\u2019s own modem."
            "fleet-samsung-tv" ->
                "Samsung TV or soundbar from the setup name. The name starts with [TV] or " +
                    "[AV], or it says QLED, The Frame, Crystal UHD, CU7000, or CU8000. Phones, " +
                    "watches, and buds share Samsung's company id, so this row uses the name."
            "fleet-hp" -> "HP home/office printer (ENVY, HP-Print). Office noise. Not HPE Aruba campus Wi-Fi."
            "fleet-bmw" -> "BMW phone-as-key or in-car hotspot. Factory BMW_ Wi-Fi is the car, not a dealer showroom."
            else -> null
        }
        // Here an unknown id gives null and falls through instead of returning early, so the two
        // fleets below still reach refreshBuiltIn after the notes step.
        val noteRefreshed = if (prevNotes != null && f.notes == prevNotes) {
            f.copy(notes = stockFleet.notes)
        } else {
            f
        }

        // Each case passes refreshBuiltIn the fleet, its stock entry, a rules constant, a name and
        // two notes texts.
        when (f.id) {
            "fleet-brilliant-frame" -> refreshBuiltIn(
                noteRefreshed, stockFleet, BRILLIANT_RULES_BEFORE_V114,
                "Brilliant Frame",
                "Brilliant Labs Frame AR glasses.",
                "Brilliant Labs Frame AR glasses. BLE service 7A230001. Not proof someone is recording. " +
                    "A miss is not a clean bill (off, or a different brand). Look with your eyes.",
            )
            "fleet-even-g1" -> refreshBuiltIn(
                noteRefreshed, stockFleet, EVEN_RULES_BEFORE_V114,
                "Even G1",
                "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. " +
                    "Nordic UART is too common to use as a rule.",
                "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. Not " +
                    "proof of recording. A miss is not a clean bill (off, renamed, or paired and " +
                    "quiet). Look with your eyes.",
            )
            else -> noteRefreshed
        }
    }

    var watchlistOut = watchlist.map { w ->
        when {
            // Only targets still carrying the default label get the stock fleet name, and getValue
            // throws if stock lacks that id.
            w.fleetId == "fleet-brilliant-frame" && w.label == "Brilliant Frame" ->
                w.copy(label = stock.getValue("fleet-brilliant-frame").name)
            w.fleetId == "fleet-even-g1" && w.label == "Even G1" ->
                w.copy(label = stock.getValue("fleet-even-g1").name)
            else -> w
        }
    }
    // Targets with a null fleetId are left out, so they never block a preset.
    val watchlistFleetIds = watchlistOut.mapNotNull { it.fleetId }.toSet()
    // A preset from an ADDED_IN_V114 fleet is appended only when no target already points at that
    // fleet, which keeps repeated runs from adding duplicates.
    val missingPresets = DefaultCatalog.defaultWatchlist().filter {
        it.fleetId in ADDED_IN_V114 && it.fleetId !in watchlistFleetIds
    }
    if (missingPresets.isNotEmpty()) {
        watchlistOut = watchlistOut + missingPresets
    }
    return fleetsOut to watchlistOut
}

/**
 * Same additive merge as the other plain steps, driven by ADDED_IN_V116.
 */
fun catalog116Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existingIds = fleets.map { it.id }.toSet()
    val addedBuiltins = ADDED_IN_V116
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    if (addedBuiltins.isEmpty()) return fleets
    return (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
}

/**
 * Same additive merge, driven by ADDED_IN_V117.
 */
fun catalog117Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existingIds = fleets.map { it.id }.toSet()
    val addedBuiltins = ADDED_IN_V117
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    if (addedBuiltins.isEmpty()) return fleets
    return (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
}

/**
 * Adds the ADDED_IN_V118 built-ins, then refreshes notes on the merged list, so a fleet added just
 * now from stock passes the check unchanged.
 */
fun catalog118Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existingIds = fleets.map { it.id }.toSet()
    val addedBuiltins = ADDED_IN_V118
        .mapNotNull { stock[it] }
        .filter { it.id !in existingIds }
    val merged = if (addedBuiltins.isNotEmpty()) {
        (fleets + addedBuiltins).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
    // A built-in whose notes still equal this text takes the stock notes.
    return merged.map { f ->
        if (!f.builtIn) return@map f
        // Without a stock entry there is no newer text to copy.
        val stockFleet = stock[f.id] ?: return@map f
        // The fleet-unifi text differs from the one checked in catalog112Migrate, so each step
        // refreshes only the default text of its own version.
        val prevNotes = when (f.id) {
            "fleet-tuya" -> "Tuya plug, light, camera, or sensor. Dense in some apartments. Decoded fields can show whether it is bound."
            "fleet-unifi" -> "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
            "fleet-motive" -> "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck."
            "fleet-midea" -> "Midea air conditioner. The company id is Midea's. The advertisement name is often just net, and that word is not the rule."
            else -> return@map f
        }
        // Notes that differ from this step's old default are taken as user-owned and left alone.
        if (f.notes != prevNotes) return@map f
        f.copy(notes = stockFleet.notes)
    }
}

/*
 * Upgrades a user's saved fleet list by repairing bundled rows and adding catalog rows the list
 * lacks. Each function takes the current list plus a stock map keyed by id, and returns a new list
 * without mutating either input. Text repairs touch only built-in rows whose notes or name still
 * exactly match a given string, so anything the user edited stays. New rows come from the
 * ADDED_IN_V* id lists and are copied from stock only when no row with that id exists yet. A
 * caller can chain the functions, feeding each one's result into the next.
 */
// Appends the stock rows added in this version that the user's list lacks, then re-sorts by name.
fun catalog120Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    // The id set covers every row, built-in or not, so a user row that already uses a stock id
    // blocks that stock row from being added.
    val have = fleets.map { it.id }.toSet()
    val missing =
        ADDED_IN_V120.mapNotNull { stock[it] }
            .filter { it.id !in have }
    // Returning the input untouched keeps the user's existing order when there is nothing to add.
    if (missing.isEmpty()) return fleets
    // Adding anything re-sorts the whole list, existing rows included. The stable sort keeps rows
    // whose names are equal ignoring case in their prior order. For example, "beta", "Alpha" plus
    // a stock "Gamma" become Alpha, beta, Gamma. Locale.ROOT keeps the order independent of the
    // device locale.
    return (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/**
 * Runs three passes in order: notes repair, scooter name repair, then additions. Built-in rows
 * without a stock entry pass through unchanged.
 */
fun catalog121Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val fixed =
        fleets.map { row ->
            if (!row.builtIn) return@map row
            val now = stock[row.id] ?: return@map row
            // Built-in notes still holding the old bundled text are replaced with the current stock text.
            val wrongNotes =
                when (row.id) {
                    "fleet-wyze" ->
                        "Wyze home camera. Very common consumer gear, not a roadside pole."
                    "fleet-franklin" ->
                        "Franklin 5G / LTE home-internet gateway (often carrier-issued). Guest SSIDs still hit."
                    "fleet-fitbit" ->
                        "Fitbit watch or tracker. Advertisements are identity-only; step counts are not in the broadcast."
                    "fleet-vizio" ->
                        "Vizio TV or the Vizio app. The company id is Vizio's."
                    "fleet-wq-scooter" ->
                        "Electric scooter dashboard. The Bluetooth name starts with WQ-87X. The cycling speed service and the Espressif address are shared, so this row uses the name."
                    else -> null
                }
            // The match is exact string equality, so a note that differs by even one character is
            // treated as user-edited and kept.
            if (wrongNotes != null && row.notes == wrongNotes) {
                row.copy(notes = now.notes)
            } else {
                row
            }
        }
    // The scooter row's old default name is replaced with the stock name; a user-chosen name is kept.
    val fixed1 =
        fixed.map { row ->
            if (!row.builtIn || row.id != "fleet-wq-scooter") return@map row
            val now = stock[row.id] ?: return@map row
            // A name of exactly "WQ-87X scooter" takes the stock name; "WQ-87X scooter 2" or any
            // other name is left as is.
            if (row.name == "WQ-87X scooter") row.copy(name = now.name) else row
        }
    // Built from the repaired list, although the repairs never change ids, so this set matches the
    // input's ids.
    val have = fixed1.map { it.id }.toSet()
    val missing =
        ADDED_IN_V121.mapNotNull { stock[it] }
            .filter { it.id !in have }
    if (missing.isEmpty()) return fixed1
    return (fixed1 + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/**
 * Adds only; no existing row is edited.
 */
fun catalog123Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing =
        ADDED_IN_V123.mapNotNull { stock[it] }
            .filter { it.id !in have }
    if (missing.isEmpty()) return fleets
    return (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/**
 * Adds only, with the same id-based skip and re-sort as the other additions.
 */
fun catalog124Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing =
        ADDED_IN_V124.mapNotNull { stock[it] }
            .filter { it.id !in have }
    if (missing.isEmpty()) return fleets
    return (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

fun catalog125Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val fixed =
        fleets.map { row ->
            if (!row.builtIn || row.id != "fleet-samsung-tv") return@map row
            // The string is built before the stock lookup, but a row without a stock entry still
            // comes back unchanged.
            val wrongNotes =
                "Samsung TV or soundbar from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, or Business TV. Phones, watches, and buds share Samsung's company id, so this row uses the name."
            val now = stock[row.id] ?: return@map row
            // Only untouched bundled notes are replaced; hand-edited notes stay.
            if (row.notes == wrongNotes) row.copy(notes = now.notes) else row
        }
    val have = fixed.map { it.id }.toSet()
    // Additions are checked against the repaired list, and the result is sorted only when at least
    // one stock row is actually added.
    val missing = ADDED_IN_V125.mapNotNull { stock[it] }.filter { it.id !in have }
    return if (missing.isEmpty()) fixed else (fixed + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

fun catalog126Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val fixed =
        fleets.map { row ->
            if (!row.builtIn) return@map row
            // Unlisted ids return early, so the stock map is consulted only for the rows this pass
            // may rewrite.
            val wrongNotes =
                when (row.id) {
                    "fleet-samsung-tv" ->
                        "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, or Smart Monitor. Phones, watches, and buds share Samsung's company id, so this row uses the name."
                    "fleet-epson" -> "Epson EcoTank or WorkForce printer (Wi-Fi Direct or BLE). A Wi-Fi Direct name can contain EPSON-EP-."
                    else -> return@map row
                }
            val now = stock[row.id] ?: return@map row
            // The new notes are taken from stock, so the stock map must already hold the current
            // text for the result to differ from the input.
            if (row.notes == wrongNotes) row.copy(notes = now.notes) else row
        }
    val have = fixed.map { it.id }.toSet()
    val missing = ADDED_IN_V126.mapNotNull { stock[it] }.filter { it.id !in have }
    return if (missing.isEmpty()) fixed else (fixed + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

fun catalog127Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val fixed =
        fleets.map { row ->
            if (!row.builtIn) return@map row
            // Each listed id has one exact expected string. A built-in row with any other id, or
            // with notes that differ, is returned unchanged.
            val wrongNotes =
                when (row.id) {
                    "fleet-samsung-appliance" ->
                        "Samsung Family Hub fridge, range, or oven. Wi-Fi setup, or a Bluetooth name that starts with [oven] or Samsung Range. Not a SmartTag."
                    "fleet-ford" -> "Ford or Lincoln phone-as-key / infotainment. Not a dealer Wi-Fi name."
                    "fleet-lg-appliance" -> "LG oven, microwave, fridge, washer, air conditioner, soundbar, or speaker from the setup name. A Bluetooth name can start with LG S70TR, LG SH4, LG SPM2, LG CK43, LG CK99, LG CKM4, or LG CL98. LG's company id is shared, so this row uses the name. webOS TVs stay on LG webOS TV."
                    "fleet-dexcom" -> "Dexcom continuous glucose monitor (G6 / G7). Pattern match, not a patient."
                    "fleet-garmin" -> "Garmin watch, bike computer, or inReach messenger."
                    "fleet-motive" ->
                        "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck. A Bluetooth name that starts with AABL is a Vehicle Gateway serial. That name is only seen while the gateway advertises it."
                    "fleet-victron" ->
                        "Victron solar controller, shunt, or GX monitor, common on an RV or a boat. The company id is Victron's, or the Bluetooth name starts with SmartSolar, SmartShunt, or Cerbo GX."
                    "fleet-honeywell-home" ->
                        "Honeywell Home / Lyric / Resideo thermostat (including Amazon Smart Thermostat). Not Honeywell industrial or smoke gear. T9/T10 room sensors are 900 MHz, not BLE."
                    "fleet-calix" ->
                        "Calix fiber gateway (GigaSpire class). After rename, the board vendor still hits."
                    else -> return@map row
                }
            // A listed id missing from stock keeps its current notes even if they match.
            val now = stock[row.id] ?: return@map row
            if (row.notes == wrongNotes) row.copy(notes = now.notes) else row
        }
    val have = fixed.map { it.id }.toSet()
    // Several ids repaired above are also in ADDED_IN_V127. If such a row already exists it is
    // repaired in place, and the same id is never added twice.
    val missing = ADDED_IN_V127.mapNotNull { stock[it] }.filter { it.id !in have }
    // When nothing is added, the repaired list keeps the input order.
    return if (missing.isEmpty()) fixed else (fixed + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/*
 * Upgrades a saved fleet list, and sometimes the watchlist, to newer catalog contents, with one
 * function per catalog number. Each function takes the user's fleets and a stock map from fleet id
 * to shipped Fleet. It appends the stock fleets whose ids are in that function's ADDED_IN list but
 * missing from the user's list, then re-sorts by lowercased name. Some functions also swap old
 * shipped note text for the stock text, and two also add default watch targets for the fleets they
 * merge.
 */
// Built-in rows still carrying the old note text take the stock note; stock rows added in this version are merged in.
fun catalog128Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val out = fleets.map { f ->
        if (!f.builtIn) return@map f
        val broadNote = when (f.id) {
            "fleet-skullcandy" -> "Skullcandy speaker or earbuds. The Bluetooth name starts with Skullcandy, or with SKDY followed by a space."
            "fleet-inseego" -> "Inseego 5G / MiFi hotspot."
            "fleet-samsung-tv" -> "Samsung TV, soundbar, or Smart Monitor from the setup name. The name starts with [TV] or [AV], or it says QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, Hotel TV, or Smart Monitor. Phones, watches, and buds share Samsung's company id, so this row uses the name."
            else -> null
        }
        // Only an exact match to the old shipped text is replaced, so notes a user edited stay. If
        // the stock map has no row for the id, the row is kept as it is.
        if (broadNote != null && f.notes == broadNote) {
            stock[f.id]?.let { s -> f.copy(notes = s.notes) } ?: f
        } else f
    }
    val have = out.map { it.id }.toSet()
    // mapNotNull drops ids the stock map lacks, and ids already present are skipped, so running
    // this again adds nothing twice. Example: with user ids {a, b}, list [b, c] and stock holding
    // c, only c is merged.
    val missing = ADDED_IN_V128.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    return if (missing.isNotEmpty()) {
        (out + missing).sortedWith(compareBy { it.name.lowercase() })
    } else out
}

fun catalog129Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V129.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    return if (missing.isNotEmpty()) {
        (fleets + missing).sortedWith(compareBy { it.name.lowercase() })
    } else fleets
}

// Also adds the default watch targets for newly merged fleets the watchlist doesn't reference yet.
fun catalog130Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>, watchlist: List<WatchTarget>): Pair<List<Fleet>, List<WatchTarget>> {
    val out = fleets.map { f ->
        if (!f.builtIn) return@map f
        if (f.id != "fleet-hikvision") return@map f
        val s = stock[f.id] ?: return@map f
        // Notes and attention note are checked separately, so either can take the stock text while
        // the other keeps user text.
        val onOldNotes = f.notes == "Hikvision camera. Common on commercial CCTV and some public poles."
        val onOldAttn = f.attentionNote == "Hikvision cameras. Common on commercial CCTV and some public poles. Name-only. Pattern match, not that camera. Look with your eyes."
        val withInclude = if (onOldNotes) f.copy(notes = s.notes) else f
        if (onOldAttn) withInclude.copy(attentionNote = s.attentionNote) else withInclude
    }
    val have = out.map { it.id }.toSet()
    val missing = ADDED_IN_V130.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    val outFleets = if (missing.isNotEmpty()) ((out + missing).sortedWith(compareBy { it.name.lowercase() })) else out
    // Targets with a null fleetId are left out of this set.
    val haveNames = watchlist.mapNotNull { it.fleetId }.toSet()
    // The filter tests membership in ADDED_IN_V130 rather than in missing. So once any id is
    // merged, every listed fleet the watchlist doesn't reference gets its default targets.
    val autoForNew = if (missing.isNotEmpty()) {
        DefaultCatalog.defaultWatchlist().filter { wt: WatchTarget ->
            wt.fleetId in ADDED_IN_V130 && wt.fleetId !in haveNames
        }
    } else emptyList()
    // New targets are appended unsorted after the user's existing ones.
    val outWatch = if (autoForNew.isNotEmpty()) watchlist + autoForNew else watchlist
    return outFleets to outWatch
}

fun catalog131Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V131.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    return if (missing.isNotEmpty()) {
        (fleets + missing).sortedWith(compareBy { it.name.lowercase() })
    } else fleets
}

/**
 * Does the same merge and watch-target step as catalog130Migrate, driven by ADDED_IN_V132, but
 * without the note rewrite.
 */
fun catalog132Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>, watchlist: List<WatchTarget>): Pair<List<Fleet>, List<WatchTarget>> {
    val have = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V132.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    val outFleets = if (missing.isNotEmpty()) (fleets + missing).sortedWith(compareBy { it.name.lowercase() }) else fleets
    val haveNames = watchlist.mapNotNull { it.fleetId }.toSet()
    // Default targets are added only when at least one fleet was merged in this call.
    val autoForNew = if (missing.isNotEmpty()) {
        DefaultCatalog.defaultWatchlist().filter { wt: WatchTarget ->
            wt.fleetId in ADDED_IN_V132 && wt.fleetId !in haveNames
        }
    } else emptyList()
    val outWatch = if (autoForNew.isNotEmpty()) watchlist + autoForNew else watchlist
    return outFleets to outWatch
}

/**
 * Merges only, and returns the input list itself when nothing is missing.
 */
fun catalog134Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V134.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    return if (missing.isNotEmpty()) {
        (fleets + missing).sortedWith(compareBy { it.name.lowercase() })
    } else fleets
}

/**
 * Same merge-only pattern as catalog134Migrate, driven by ADDED_IN_V135.
 */
fun catalog135Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V135.mapNotNull { id -> stock[id] }.filter { it.id !in have }
    return if (missing.isNotEmpty()) {
        (fleets + missing).sortedWith(compareBy { it.name.lowercase() })
    } else fleets
}

/*
 * Brings a stored fleet list up to the current stock catalog, one function per catalog step. Each
 * step looks up its newly added fleet ids in the stock map, appends the ones not already stored,
 * and re-sorts by case-insensitive name only when something was appended. Later steps also refresh
 * the notes or rules of built-in fleets, but only where the stored value still equals what an
 * earlier release shipped, so user edits survive. The v138 step also extends the watchlist with
 * default targets.
 */
/** Appends the v137 stock fleets that are absent, keeping the list sorted by name. */
fun catalog137Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    // stock::get drops ids the stock map lacks, and filterNot keeps a fleet the user already
    // stores, even an edited one, from being added again.
    val missing = ADDED_IN_V137.mapNotNull(stock::get).filterNot { it.id in present }
    // With nothing to add, the input list is returned as is, in its original order. Example:
    // stored Bravo, alpha plus a new Charlie gives alpha, Bravo, Charlie; sortedBy is stable, so
    // equal names keep their relative order.
    return if (missing.isEmpty()) fleets
    else (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/**
 * Appends the v138 stock fleets that are absent. When any were added, the
 * default watch targets for those fleets that aren't watched yet are
 * appended to the watchlist as well.
 */
fun catalog138Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
    watchlist: List<WatchTarget>,
): Pair<List<Fleet>, List<WatchTarget>> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V138.mapNotNull(stock::get).filterNot { it.id in present }
    val out = if (missing.isEmpty()) fleets else
        (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
    // Watch targets without a fleet id are ignored when deciding what is already watched.
    val watched = watchlist.mapNotNull { it.fleetId }.toSet()
    val newTargets = if (missing.isNotEmpty()) {
        // The filter checks every v138 id, not just the fleets appended here. An already present
        // but unwatched v138 fleet also gains its default targets, though only when at least one
        // fleet was appended.
        DefaultCatalog.defaultWatchlist().filter { it.fleetId in ADDED_IN_V138 && it.fleetId !in watched }
    } else emptyList()
    return out to (if (newTargets.isEmpty()) watchlist else watchlist + newTargets)
}

/**
 * Appends the v140 stock fleets that are absent. Built-in fleets whose notes
 * still equal the pre-v140 notes get the current stock notes.
 */
fun catalog140Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V140.mapNotNull(stock::get).filterNot { it.id in present }
    var out = if (missing.isEmpty()) fleets else
        (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
    out = out.map { f ->
        if (f.builtIn) {
            val oldNotes = NOTES_BEFORE_V140[f.id]
            val fresh = stock[f.id]
            // Notes are replaced only when they exactly match the old shipped text. Edited notes,
            // fleets with no old entry, and fleets missing from stock are kept.
            if (oldNotes != null && fresh != null && f.notes == oldNotes) f.copy(notes = fresh.notes) else f
        } else f
    }
    return out
}

/** Appends the v141 stock fleets that are absent; existing fleets are left as they are. */
fun catalog141Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V141.mapNotNull(stock::get).filterNot { it.id in present }
    return if (missing.isEmpty()) fleets
    else (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

/**
 * Appends the v143 stock fleets that are absent. Built-in fleets whose notes
 * still equal the pre-v143 notes get the current stock notes.
 */
fun catalog143Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V143.mapNotNull(stock::get).filterNot { it.id in present }
    var out = if (missing.isEmpty()) fleets else
        (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
    // Non-built-in fleets are never touched, even if their id and notes match an entry in the
    // pre-v143 notes map.
    out = out.map { f ->
        if (f.builtIn) {
            val oldNotes = NOTES_BEFORE_V143[f.id]
            val fresh = stock[f.id]
            if (oldNotes != null && fresh != null && f.notes == oldNotes) f.copy(notes = fresh.notes) else f
        } else f
    }
    return out
}

/**
 * v144 fleet migration. Appends the v144 stock fleets that are absent.
 * Built-in tile and sidewalk fleets whose rules are still the previous
 * shipped ones get the current stock rules, and built-in fleets whose notes
 * still equal the pre-v144 notes get the current stock notes.
 */
fun catalog144Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V144.mapNotNull(stock::get).filterNot { it.id in present }
    var out = if (missing.isEmpty()) fleets else
        (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
    out = out.map { f ->
        if (f.builtIn) {
            val fresh = stock[f.id]
            // Both checks read f.rules, the stored rules, and need distinct ids, so at most one
            // rule refresh applies per fleet. rulesStillPrevious receives the stored, old shipped
            // and current stock rules.
            var updated = if (fresh != null && f.id == "fleet-tile" &&
                rulesStillPrevious(f.rules, TILE_RULES_BEFORE_V144, fresh.rules)
            ) f.copy(rules = fresh.rules) else f
            if (fresh != null && f.id == "fleet-sidewalk" &&
                rulesStillPrevious(f.rules, SIDEWALK_RULES_BEFORE_V144, fresh.rules)
            ) {
                updated = updated.copy(rules = fresh.rules)
            }
            // Unlike the v140 and v143 steps, a matching old note is taken even with no stock
            // fleet. In that case fresh?.notes falls back to f.notes, so the notes stay unchanged.
            val oldNotes = NOTES_BEFORE_V144[f.id]
            if (oldNotes == null || f.notes != oldNotes) updated
            else updated.copy(notes = fresh?.notes ?: f.notes)
        } else f
    }
    return out
}

/*
 * Upgrades a stored fleet list to a newer catalog version. Each catalogNNNMigrate adds the stock
 * fleets listed for its version, and some also move selected built-in rows to the current stock.
 * New rows come only from the stock map, keyed by id. A row is added only when no row with that id
 * already exists. A rule or notes value is replaced only while it still matches the previous
 * stock, so values the user changed survive. The functions share no state and return either the
 * input list as it is or a new list.
 */
// Adds the stock fleets new in v145, then moves untouched JLab rows to the current stock and drops a
// ScentAir row whose rules are still the previous stock ones.
fun catalog145Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    // Declared as var because the add step and then the per-row step each replace the list.
    var out = fleets
    val existing = out.map { it.id }.toSet()
    // Ids missing from the stock map are dropped by mapNotNull. Ids already present are skipped,
    // so an existing row is never duplicated or overwritten.
    val adds = ADDED_IN_V145.mapNotNull { stock[it] }.filter { it.id !in existing }
    // The list is sorted only when something was added. The sort uses lowercase names, so "beta"
    // falls between "Alpha" and "Gamma". sortedBy is stable, so rows with equal names keep their
    // earlier order.
    if (adds.isNotEmpty()) out = (out + adds).sortedBy { it.name.lowercase() }
    out = out.mapNotNull { f ->
        if (!f.builtIn) return@mapNotNull f
        // seed is null when the stock no longer has this id. The rule and notes updates then do
        // nothing, but the removal check below runs without a seed.
        val seed = stock[f.id]
        var keep = f
        // A JLab row whose rules are still the previous stock ones adopts the current stock rules.
        if (seed != null && f.id == "fleet-jlab" &&
            rulesStillPrevious(f.rules, JLAB_RULES_BEFORE_V145, seed.rules)) {
            // Every check reads the untouched row f rather than keep, and each copy changes a
            // different field, so the order of the checks does not change the result.
            keep = keep.copy(rules = seed.rules)
        }
        // A ScentAir row whose rules are still the previous stock ones is removed.
        if (f.id == "fleet-scentair" &&
            rulesStillPrevious(f.rules, SCENTAIR_RULES_BEFORE_V145, emptyList())) {
            // The current rules passed here are an empty list. Returning null makes mapNotNull
            // drop the row, which also skips the notes check below.
            return@mapNotNull null
        }
        // A JLab row that still carries the previous stock notes takes the current ones.
        if (seed != null && f.id == "fleet-jlab" &&
            f.notes == "JLab earbuds. The company id is JLab's. A model can leave the JLab name off. A Bluetooth name that contains JLab is this row.") {
            // Notes are compared for exact equality, so any edit, even one character, keeps the
            // user's text.
            keep = keep.copy(notes = seed.notes)
        }
        return@mapNotNull keep
    }
    return out
}

/**
 * This migration and the next two only add stock rows. A second run adds nothing, because the
 * added ids are then present.
 */
fun catalog146Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V146.mapNotNull { stock[it] }.filter { it.id !in existing }
    // The caller's own list instance comes back when there is nothing to add.
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog147Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V147.mapNotNull { stock[it] }.filter { it.id !in existing }
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog148Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V148.mapNotNull { stock[it] }.filter { it.id !in existing }
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog149Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V149.mapNotNull { stock[it] }.filter { it.id !in existing }
    // Without additions, the existing order is kept as it is.
    val base = if (adds.isEmpty()) fleets
        else (fleets + adds).sortedBy { it.name.lowercase() }
    return base.map { f ->
        if (!f.builtIn) return@map f
        // Unlike the v145 step, a built-in row the stock no longer has is returned unchanged.
        val seed = stock[f.id] ?: return@map f
        var keep = f
        // A GoPro decode still keyed to the previous company id takes the stock decode.
        val dec = f.decode
        // Only that exact company id triggers the swap. A null decode, or one with any other
        // company id, is kept even if it differs from the stock.
        if (f.id == "fleet-gopro" && dec != null && dec.companyId == 0xF202) {
            keep = keep.copy(decode = seed.decode)
        }
        if (f.id == "fleet-gopro" &&
            rulesStillPrevious(f.rules, GOPRO_RULES_BEFORE_V149, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-gopro" &&
            f.notes == "GoPro action camera. Decoded fields can show whether it is awake, in Wi-Fi AP mode, or pairing. A Polar strap that also advertises a GoPro heart-rate service stays on Polar.") {
            keep = keep.copy(notes = seed.notes)
        }
        // Kontakt rules and notes still at the previous stock values move to the current stock.
        if (f.id == "fleet-kontakt" &&
            rulesStillPrevious(f.rules, KONTAKT_RULES_BEFORE_V149, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-kontakt" &&
            f.notes == "Store or venue location beacon. Decoded fields can show battery, TX, and whether it is moving.") {
            keep = keep.copy(notes = seed.notes)
        }
        return@map keep
    }
}

fun catalog150Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V150.mapNotNull { stock[it] }.filter { it.id !in existing }
    val base = if (adds.isEmpty()) fleets
        else (fleets + adds).sortedBy { it.name.lowercase() }
    return base.map { f ->
        if (!f.builtIn) return@map f
        val seed = stock[f.id] ?: return@map f
        var keep = f
        // A TPMS decode still keyed to the previous company id takes the stock decode.
        val dec = f.decode
        // As in v149, only a decode with company id 1 is replaced. A null decode here is left
        // alone.
        if (f.id == "fleet-tpms-ble" && dec != null && dec.companyId == 1) {
            keep = keep.copy(decode = seed.decode)
        }
        if (f.id == "fleet-tpms-ble" &&
            rulesStillPrevious(f.rules, TPMS_RULES_BEFORE_V150, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-tpms-ble" &&
            f.notes == "Aftermarket BLE valve-cap tire sensor (TPMS1 / FBB0 family). Decoded fields can show wheel, pressure, temperature, battery, and alarm. Pattern match, not that vehicle.") {
            keep = keep.copy(notes = seed.notes)
        }
        if (f.id == "fleet-victron" &&
            f.notes == "Victron solar controller, shunt, or GX monitor, common on an RV or a boat. The company id is Victron's, the Bluetooth name starts with SmartSolar, SmartShunt, or Cerbo GX, or the Wi-Fi name starts with venus-HQ.") {
            keep = keep.copy(notes = seed.notes)
        }
        if (f.id == "fleet-victron" &&
            rulesStillPrevious(f.rules, VICTRON_RULES_BEFORE_V150, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        // An EcoFlow row without a decode takes the stock one.
        if (f.id == "fleet-ecoflow") {
            // An existing decode is never replaced here. If the stock also has no decode, the
            // value stays null.
            if (f.decode == null) keep = keep.copy(decode = seed.decode)
            if (rulesStillPrevious(f.rules, ECOFLOW_RULES_BEFORE_V150, seed.rules)) {
                keep = keep.copy(rules = seed.rules)
            }
            if (f.notes == "EcoFlow power station. The Bluetooth name starts with EF-R3.") {
                keep = keep.copy(notes = seed.notes)
            }
        }
        return@map keep
    }
}

/*
 * Brings a stored fleet catalog up to date with the stock catalog, one numbered step at a time.
 * Each migrate function walks the stored fleets and returns a new list in the same order. In that
 * list, only a built-in row with a known id changes, and only while its field still equals the
 * exact text or rules it held before that step. Rows the user edited pass through as they are. The
 * pending functions change nothing and only report whether a step still has work to do. The stock
 * map is keyed by fleet id, and a step that finds no stock entry for its row leaves that row
 * alone.
 */
/** Replaces the old built-in Remote ID notes with the stock text while they are still untouched. */
fun catalog106Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-remote-id") {
            // The stock row supplies the new notes; a missing stock entry means the row is
            // returned unchanged.
            val stockFleet = stock[fleet.id]
            // Exact equality with the previous built-in text is how an untouched row is told apart
            // from one the user edited; any change, even one character, keeps the user's notes.
            if (stockFleet != null && fleet.notes ==
                "In-flight drone digital license plate (ASTM / FAA Remote ID). Decoded fields can show ID, position, heading, and operator location (takeoff, live GPS, or a fixed point). EU class shows only when the plate says EU. The French Direct Remote ID vendor IE labels this row too. That plate does not fill position or the operator pin. Pattern match, not a tail number. Wi-Fi Remote ID often misses on stock Android."
            ) {
                // copy keeps id, name, rules and every other field, so only the notes move.
                fleet.copy(notes = stockFleet.notes)
            } else {
                fleet
            }
        } else {
            fleet
        }
    }

/**
 * True when a stored catalog still lacks a fleet added in this step, or when the built-in
 * Brilliant Frame or Even G1 rows still carry their older text and rules.
 */
fun catalog114Pending(fleets: List<Fleet>, stock: Map<String, Fleet>): Boolean {
    // The stored ids are gathered into a set so each required id is a single membership test.
    val ids = fleets.map { it.id }.toSet()
    // One missing fleet is enough to report pending, before any text is compared; an empty stored
    // list returns true here whenever ADDED_IN_V114 holds any id.
    if (ADDED_IN_V114.any { it !in ids }) return true

    // Only a built-in row counts; a user row with the same id does not satisfy the predicate.
    val brilliant = fleets.firstOrNull { it.builtIn && it.id == "fleet-brilliant-frame" }
    val brilliantStock = stock["fleet-brilliant-frame"]
    // The check runs only when both the stored row and its stock row exist; if either is absent
    // this case adds nothing and the Even G1 check decides. The stored row, stock row, older rule
    // set and three texts are handed to builtInTextNeedsRefresh.
    if (brilliant != null && brilliantStock != null && builtInTextNeedsRefresh(
            brilliant,
            brilliantStock,
            BRILLIANT_RULES_BEFORE_V114,
            "Brilliant Frame",
            "Brilliant Labs Frame AR glasses.",
            "Brilliant Labs Frame AR glasses. BLE service 7A230001. Not proof someone is recording. A miss is not a clean bill (off, or a different brand). Look with your eyes.",
        )
    ) {
        return true
    }

    val even = fleets.firstOrNull { it.builtIn && it.id == "fleet-even-g1" }
    val evenStock = stock["fleet-even-g1"]
    // This last check is the result, so it is false when the Even G1 row or its stock entry is
    // absent.
    return even != null && evenStock != null && builtInTextNeedsRefresh(
        even,
        evenStock,
        EVEN_RULES_BEFORE_V114,
        "Even G1",
        "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. Nordic UART is too common to use as a rule.",
        "Even Realities G1 glasses. The Even Realities company id or an Even G1 name. Not proof of recording. A miss is not a clean bill (off, renamed, or paired and quiet). Look with your eyes.",
    )
}

/** Moves the built-in Porkchop row to the stock rules while it still has the previous rule set. */
fun catalog115Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-porkchop") {
            val stockFleet = stock[fleet.id]
            // rulesStillPrevious receives the stored rules, the rules from before this step and
            // the stock rules; the stored rules are replaced only when it accepts them.
            if (stockFleet != null &&
                rulesStillPrevious(fleet.rules, PORKCHOP_RULES_BEFORE_V115, stockFleet.rules)
            ) {
                // Only the rules are replaced; notes and name keep whatever the row has.
                fleet.copy(rules = stockFleet.rules)
            } else {
                fleet
            }
        } else {
            fleet
        }
    }

/** Refreshes built-in notes that still match the text they had before this step. */
fun catalog119Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (!fleet.builtIn) return@map fleet
        // The id picks the exact text this step treats as the old built-in notes; ids not listed
        // leave through return@map unchanged.
        val previousNotes = when (fleet.id) {
            "fleet-samsung-appliance" ->
                "Samsung Family Hub fridge, range, or oven. Wi-Fi setup, or a Bluetooth name that starts with [oven]. Not a SmartTag."
            "fleet-levoit" ->
                "Levoit air purifier. The name starts with LAP- or Core300. Espressif's company id is shared, so this row uses the name."
            "fleet-gli-open" ->
                "Open LED sign. The name starts with GLI1050. The Nordic UART service is shared, so this row uses the name."
            "fleet-iosix" ->
                "IOSiX electronic logging device in a truck. The name starts with IOSiX ELD."
            "fleet-unifi" ->
                "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. A setup Wi-Fi name that starts with UDM Setup is a Dream Machine. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
            "fleet-grundfos" ->
                "Grundfos pump. The Bluetooth name starts with ALPHA HWR."
            "fleet-elk-led" ->
                "ELK RGB light-strip controller. The name starts with ELK-BLEDO. The HID and Battery services are shared, and the manufacturer field is not a Bluetooth company id, so this row uses the name. MELK lamps stay on MELK."
            else -> return@map fleet
        }
        val stockFleet = stock[fleet.id]
        // Both conditions are needed: a stock entry to copy from, and notes still equal to the old
        // text. For example, a Levoit row whose notes gained one extra user sentence fails the
        // comparison and keeps its notes.
        if (stockFleet != null && fleet.notes == previousNotes) {
            fleet.copy(notes = stockFleet.notes)
        } else {
            fleet
        }
    }

/** Refreshes built-in notes that still match the text they had before this step. */
fun catalog122Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (!fleet.builtIn) return@map fleet
        // Levoit and UniFi also appear in catalog119Migrate with different text; each step
        // compares only against its own string, so a row whose notes no longer match this string
        // is left alone here.
        val previousNotes = when (fleet.id) {
            "fleet-lg-appliance" ->
                "LG oven, microwave, fridge, washer, air conditioner, or soundbar from the setup name. LG's company id is shared, so this row uses the name. webOS TVs stay on LG webOS TV."
            "fleet-levoit" ->
                "Levoit air purifier. The name starts with LAP-, Core300, or Core200. Espressif's company id is shared, so this row uses the name."
            "fleet-verizon" ->
                "Verizon or Fios hotspot / gateway name. Many FiOS boxes are Actiontec OEM."
            "fleet-carplay" ->
                "In-car CarPlay / Alpine head-unit hotspot. Factory name from the dash, not an ISP."
            "fleet-epson" ->
                "Epson EcoTank or WorkForce printer (Wi-Fi Direct or BLE)."
            "fleet-unifi" ->
                "UniFi / Ubiquiti name on Wi-Fi or BLE, including a U6- or UXG model name. A setup Wi-Fi name that starts with UDM Setup is a Dream Machine. A Bluetooth name that starts with AP-UBWAPM- is a Wave AP Micro. Prefer UniFi AP for BSSID hits. Instant cameras stay on UniFi Protect."
            "fleet-ibeacon" ->
                "Generic proximity beacon. Stores, baskets, TVs, and cars can all send this Apple layout. Mute in a dense mall."
            else -> return@map fleet
        }
        val stockFleet = stock[fleet.id]
        // Same rule as the earlier step: stock notes are copied only when the stored notes equal
        // the old text exactly.
        if (stockFleet != null && fleet.notes == previousNotes) {
            fleet.copy(notes = stockFleet.notes)
        } else {
            fleet
        }
    }

/** Replaces the old built-in Linksys notes with the stock text while they are still untouched. */
fun catalog133Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-linksys") {
            val stockFleet = stock[fleet.id]
            // The old text is compared exactly; notes differing by a single character are kept.
            if (stockFleet != null &&
                fleet.notes == "Linksys or Velop home mesh. Some Velop units use Belkin boards."
            ) {
                fleet.copy(notes = stockFleet.notes)
            } else {
                fleet
            }
        } else {
            fleet
        }
    }

/** Renames the old AirTag label on the built-in fleet and on watchlist rows that point at it. */
fun catalog136Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
    watchlist: List<WatchTarget>,
): Pair<List<Fleet>, List<WatchTarget>> {
    // Looked up once for both lists; when it is null every fleet and every watchlist row comes
    // back unchanged.
    val stockAirTag = stock["fleet-airtag"]
    // A fleet is renamed only if it is built-in, has the AirTag id and still carries the old name,
    // so a user rename is kept.
    val migratedFleets = fleets.map { fleet ->
        if (stockAirTag != null && fleet.builtIn && fleet.id == "fleet-airtag" &&
            fleet.name == "Find My (AirTag or other Apple)"
        ) {
            fleet.copy(name = stockAirTag.name)
        } else {
            fleet
        }
    }
    // Watchlist rows are matched on their own fleetId and label, not on the fleet's builtIn flag,
    // so a row pointing at fleet-airtag with the old label is renamed whether or not a matching
    // fleet was renamed above.
    val migratedWatchlist = watchlist.map { target ->
        if (stockAirTag != null && target.fleetId == "fleet-airtag" &&
            target.label == "Find My (AirTag or other Apple)"
        ) {
            target.copy(label = stockAirTag.name)
        } else {
            target
        }
    }
    // First holds the fleets, second the watchlist; both keep their input order and length.
    return migratedFleets to migratedWatchlist
}

/**
 * The previous Meshtastic rules were the stock rules with the older service UUID; rows still on
 * them move to the stock rules. Untouched old notes are refreshed too.
 */
fun catalog139Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-meshtastic") {
            // Without a stock row there is nothing to copy, so rules and notes both stay as they
            // are.
            val stockFleet = stock[fleet.id] ?: return@map fleet
            // The previous rule set is rebuilt from the stock rules by changing the text of every
            // SERVICE_UUID rule. For example, stock [SERVICE_UUID x, NAME y] becomes [SERVICE_UUID
            // 6ba1b218, NAME y], and other kinds pass through untouched.
            val previousRules = stockFleet.rules.map { rule ->
                if (rule.kind == RuleKind.SERVICE_UUID) rule.copy(text = "6ba1b218") else rule
            }
            // The stored rules are compared with that rebuilt set; a row whose rules were changed
            // in other ways stays on them.
            val withRules = if (rulesStillPrevious(fleet.rules, previousRules, stockFleet.rules)) {
                fleet.copy(rules = stockFleet.rules)
            } else {
                fleet
            }
            // The notes test reads the original fleet, not withRules, so it works whether or not
            // the rules were just replaced; both changes can land in one pass.
            if (fleet.notes == "Meshtastic LoRa mesh node. Off-grid text/location radios, not cellular.") {
                withRules.copy(notes = stockFleet.notes)
            } else {
                withRules
            }
        } else {
            fleet
        }
    }

/** Replaces the old built-in Epson notes with the stock text while they are still untouched. */
fun catalog142Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-epson" && fleet.notes ==
            "Epson EcoTank, Expression, or WorkForce printer (Wi-Fi Direct or BLE). A Wi-Fi Direct name can contain EPSON-EP-. An Expression Bluetooth name starts with XP- and ends with Series."
        ) {
            // Notes are checked before the stock lookup, so only an untouched Epson row is looked
            // up; with no stock entry it is returned as is.
            val stockFleet = stock[fleet.id]
            if (stockFleet != null) fleet.copy(notes = stockFleet.notes) else fleet
        } else {
            fleet
        }
    }

/**
 * Gives the built-in hearing aid row the stock decoder when it has none, the stock rules when it
 * still has the previous ones, and the stock notes when the old text is untouched.
 */
fun catalog151Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { fleet ->
        if (fleet.builtIn && fleet.id == "fleet-hearing-aid") {
            // A missing stock row skips all three updates below.
            val stockFleet = stock[fleet.id] ?: return@map fleet
            // Only a null decode is filled; an existing decode is kept even when it differs from
            // stock.
            var migrated = if (fleet.decode == null) fleet.copy(decode = stockFleet.decode) else fleet
            // The rules test reads the input row's rules but writes onto migrated, so the decode
            // filled above is not lost.
            if (rulesStillPrevious(fleet.rules, HEARING_AID_RULES_BEFORE_V151, stockFleet.rules)) {
                migrated = migrated.copy(rules = stockFleet.rules)
            }
            // The three updates are independent: one call may give the row the decoder, the rules,
            // the notes, or any mix of them.
            if (fleet.notes ==
                "Hearing aid. The appearance value says hearing aid. The Hearing Access service counts too. Pattern match, not a person."
            ) {
                migrated.copy(notes = stockFleet.notes)
            } else {
                migrated
            }
        } else {
            fleet
        }
    }

/**
 * True when the built-in Novatel row has no rules or still has the 28:80:A2 OUI rule, or when the
 * built-in Hatch row still has the C8:FA:9C OUI rule.
 */
fun catalog101Pending(fleets: List<Fleet>): Boolean =
    fleets.any { fleet ->
        if (!fleet.builtIn) return@any false
        // Non-built-in rows already returned false. Here the id chooses the test, and other ids
        // give false. OUI text is compared ignoring case, so 28:80:a2 counts the same as 28:80:A2.
        // A Novatel row with no rules also counts as pending, while a Hatch row with no rules does
        // not.
        when (fleet.id) {
            "fleet-novatel" -> fleet.rules.isEmpty() || fleet.rules.any { rule ->
                rule.kind == RuleKind.OUI && rule.text.equals("28:80:A2", ignoreCase = true)
            }
            "fleet-hatch" -> fleet.rules.any { rule ->
                rule.kind == RuleKind.OUI && rule.text.equals("C8:FA:9C", ignoreCase = true)
            }
            else -> false
        }
    }

/*
 * Helpers that apply the earlier catalogs' rules and notes to a user's saved fleets and settings.
 * The BEFORE values keep the exact rules or notes an earlier catalog shipped, so a later step can
 * tell a fleet the user never touched from one they edited. Each helper takes the saved state plus
 * the stock catalog and returns either a yes/no answer or a new copy built with copy, leaving its
 * inputs unchanged.
 */
/**
 * Returns false when the user has no built-in fleet with id "fleet-porkchop", so a user-made fleet
 * with that id is ignored. It also returns false when the stock map has no such key. Otherwise the
 * answer comes from rulesStillPrevious, given the user's rules, the earlier rule list and the
 * current stock rules.
 */
fun catalog115Pending(fleets: List<Fleet>, stock: Map<String, Fleet>): Boolean {
    val current = fleets.firstOrNull { it.builtIn && it.id == "fleet-porkchop" } ?: return false
    val stockFleet = stock["fleet-porkchop"] ?: return false
    return rulesStillPrevious(current.rules, PORKCHOP_RULES_BEFORE_V115, stockFleet.rules)
}

// Turns on both Wi-Fi name voice alert options unless they are already on.
fun catalog141Settings(settings: AppSettings): AppSettings {
    // When both flags are already true, the same instance is returned. Otherwise both are set,
    // even if one was already on: name true and hidden false gives a copy with both true.
    return if (settings.alertVoiceWifiName && settings.alertVoiceWifiHidden) {
        settings
    } else {
        settings.copy(alertVoiceWifiName = true, alertVoiceWifiHidden = true)
    }
}

/**
 * This is an OR over four checks. A fleet whose name the user changed but whose notes still match
 * the earlier stock text still counts as needing a refresh, because one untouched field is enough.
 */
private fun builtInTextNeedsRefresh(
    fleet: Fleet,
    stock: Fleet,
    previousRules: List<MatchRule>,
    previousName: String,
    previousNotes: String,
    previousAttentionNote: String,
): Boolean {
    return rulesStillPrevious(fleet.rules, previousRules, stock.rules) || fleet.name == previousName ||
        fleet.notes == previousNotes || fleet.attentionNote == previousAttentionNote
}

// Each field still at its previous stock value takes the current stock value.
private fun refreshBuiltIn(
    fleet: Fleet,
    stock: Fleet,
    previousRules: List<MatchRule>,
    previousName: String,
    previousNotes: String,
    previousAttentionNote: String,
): Fleet {
    // Every condition below reads the original fleet, not the partly updated copy. Each field is
    // judged on its own, and a user-edited field is kept. For example, if the name equals
    // previousName but the notes were edited, the result takes stock.name and keeps the user's
    // notes.
    val withRules = if (rulesStillPrevious(fleet.rules, previousRules, stock.rules)) {
        fleet.copy(rules = stock.rules)
    } else {
        fleet
    }
    // Each copy builds on the previous one, so earlier replacements carry through to the returned
    // fleet.
    val withName = if (fleet.name == previousName) withRules.copy(name = stock.name) else withRules
    val withNotes = if (fleet.notes == previousNotes) withName.copy(notes = stock.notes) else withName
    return if (fleet.attentionNote == previousAttentionNote) {
        withNotes.copy(attentionNote = stock.attentionNote)
    } else {
        withNotes
    }
}

/**
 * Only a built-in fleet with id "fleet-dji" whose stock counterpart has the same id is touched;
 * any other pairing returns the input fleet unchanged. Within that case, only the notes can
 * change; every other field stays as the user has it.
 */
fun catalog99Dji(fleet: Fleet, stock: Fleet): Fleet {
    return if (fleet.builtIn && fleet.id == "fleet-dji" && fleet.id == stock.id) {
        fleet.copy(
            notes = if (fleet.notes == "DJI aircraft, controller, or setup Wi-Fi. Handheld Osmo cameras are the Osmo row. Power stations named Power2000 are the DJI Power row. In-flight digital license plate is the Remote ID row.") {
                stock.notes
            } else {
                fleet.notes
            },
        )
    } else {
        fleet
    }
}

/*
 * Upgrades a stored fleet catalog against a stock catalog, one function per step. Each step takes
 * the current list plus a stock fleet or a map keyed by fleet id, and returns new values without
 * changing its inputs. Steps either add stock fleets the user lacks and re-sort, or copy stock
 * notes, rules or decode data into built-in fleets. Text is usually replaced only while it still
 * equals an exact earlier string, so user edits survive. Fleets whose builtIn flag is false always
 * pass through unchanged.
 */
fun catalog152Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    // Only stock fleets whose id the user lacks are added, so a second run adds nothing.
    val adds = ADDED_IN_V152.mapNotNull { stock[it] }.filter { it.id !in have }
    // With no additions the user's order is kept. Any addition re-sorts the whole list by
    // lowercased name, so "beta", "Alpha" becomes "Alpha", "beta".
    return if (adds.isEmpty()) fleets else (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog153Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V153.mapNotNull { stock[it] }.filter { it.id !in have }
    // Adding runs before the notes pass, so newly added stock fleets also go through it. They
    // already hold stock notes, so nothing changes for them.
    val merged = if (adds.isEmpty()) fleets else (fleets + adds).sortedBy { it.name.lowercase() }
    return merged.map { f ->
        if (!f.builtIn) {
            f
        } else {
            // A built-in fleet with no stock entry is kept as is.
            val fresh = stock[f.id] ?: return@map f
            // Notes are swapped only when they equal the exact earlier text. Any edit, even a
            // trailing space, makes the match fail and keeps the user's notes.
            when (f.id) {
                "fleet-govee" ->
                    if (f.notes == "Govee light or hygrometer. Lights usually only send a name; hygrometers can decode temp / humidity / battery below. A Bluetooth name that starts with GV5111 is a hygrometer.")
                        f.copy(notes = fresh.notes)
                    else f
                "fleet-levoit" ->
                    if (f.notes == "Levoit air purifier or humidifier. The name starts with LAP-, Core300, Core200, or LUH-. Espressif's company id is shared, so this row uses the name.")
                        f.copy(notes = fresh.notes)
                    else f
                else -> f
            }
        }
    }
}

fun catalog154Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val have = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V154.mapNotNull { stock[it] }.filter { it.id !in have }
    val merged = if (adds.isEmpty()) fleets else (fleets + adds).sortedBy { it.name.lowercase() }
    return merged.map { f ->
        if (!f.builtIn || f.id != "fleet-motive") return@map f
        val fresh = stock[f.id] ?: return@map f
        val old = "Motive (KeepTruckin) electronic logging device / fleet Wi-Fi in a truck. A Bluetooth name that starts with AABL or ADBV32 is a Vehicle Gateway serial. That name is only seen while the gateway advertises it."
        if (f.notes == old) f.copy(notes = fresh.notes) else f
    }
}

/**
 * True when current equals previous, or equals previous followed by the updated rules not already
 * in it, in their order. Returns false once current equals updated, even when previous equals
 * updated too. With previous [A,B] and updated [B,C], current [A,B] or [A,B,C] gives true, while
 * [B,C] or [A] gives false.
 */
private fun rulesStillPrevious(
    current: List<MatchRule>,
    previous: List<MatchRule>,
    updated: List<MatchRule>,
): Boolean {
    if (current == updated) return false
    if (current == previous) return true
    val priorFirst = previous + updated.filter { it !in previous }
    return current == priorFirst
}

// Drops retired OUI rules from the built-in NovaTel and Hatch fleets.
fun catalog101Migrate(fleets: List<Fleet>, watchlist: List<WatchTarget>): Pair<List<Fleet>, List<WatchTarget>> {
    var outTargets = watchlist
    // mapNotNull lets a branch drop a fleet by returning null.
    val outFleets = fleets.mapNotNull { f ->
        when {
            !f.builtIn -> f
            f.id == "fleet-novatel" -> {
                val r = f.rules.filterNot {
                    it.kind == RuleKind.OUI && it.text.equals("28:80:A2", ignoreCase = true)
                }
                // If removing the prefix leaves no rules, this fleet is removed entirely. The next
                // branch keeps its fleet even when its rules end up empty.
                if (r.isEmpty()) null else f.copy(rules = r)
            }
            f.id == "fleet-hatch" -> {
                f.copy(
                    rules = f.rules.filterNot {
                        it.kind == RuleKind.OUI && it.text.equals("C8:FA:9C", ignoreCase = true)
                    },
                )
            }
            else -> f
        }
    }
    // The built-in NovaTel fleet was removed: drop its watchlist targets too.
    if (fleets.any { it.builtIn && it.id == "fleet-novatel" } && outFleets.none { it.id == "fleet-novatel" }) {
        outTargets = watchlist.filterNot { it.fleetId == "fleet-novatel" }
    }
    return outFleets to outTargets
}

// Removes retired rules from selected built-in fleets and takes the stock notes.
fun catalog93Fleet(fleet: Fleet, stock: Fleet): Fleet {
    // Stock must be the same fleet, so the copied notes always belong to the matching stock entry.
    if (!fleet.builtIn || fleet.id != stock.id) return fleet
    // Most comparisons ignore case. The exact-width glob is compared case-sensitively.
    val rules = fleet.rules.filterNot { r ->
        when (fleet.id) {
            "fleet-fs-ext-battery" ->
                (r.kind == RuleKind.OUI && r.text.uppercase() in FS_EXT_SILABS_OUIS) ||
                    (r.kind == RuleKind.NAME_GLOB && r.text.equals("FS_*", ignoreCase = true))
            "fleet-flock-cameras" ->
                (r.kind == RuleKind.NAME_CONTAINS && r.text.uppercase() in FLOCK_LOOSE_NAMES) ||
                    (r.kind == RuleKind.NAME_GLOB && r.text == "Flock-??????")
            "fleet-penguin" ->
                (r.kind == RuleKind.NAME_CONTAINS && r.text.equals("Penguin", ignoreCase = true)) ||
                    (r.kind == RuleKind.NAME_GLOB && r.text.equals("Penguin*", ignoreCase = true))
            "fleet-liteon-camera-radio" ->
                r.kind == RuleKind.OUI && r.text.equals("B8:35:32", ignoreCase = true)
            else -> false
        }
    }
    // For these four ids, notes and attentionNote are taken from stock unconditionally,
    // overwriting edits. This differs from steps that first compare against old text.
    return when (fleet.id) {
        "fleet-fs-ext-battery", "fleet-penguin", "fleet-flock-cameras", "fleet-liteon-camera-radio" ->
            fleet.copy(
                rules = rules,
                notes = stock.notes,
                attentionNote = stock.attentionNote,
            )
        else -> fleet
    }
}

// Drops the company id 117 rule from the built-in SmartTag fleet.
fun catalog98SmartTag(fleet: Fleet, stock: Fleet): Fleet {
    // Besides the built-in and stock-id checks, only this single fleet id is handled.
    if (!fleet.builtIn || fleet.id != "fleet-smarttag" || fleet.id != stock.id) return fleet
    val rules = fleet.rules.filterNot { r ->
        r.kind == RuleKind.MANUFACTURER_ID && r.companyId == 117
    }
    // Notes change only while they equal this exact earlier text.
    val notes =
        if (fleet.notes == "Samsung SmartTag / SmartTag+ item finder. Addresses often rotate.") stock.notes else fleet.notes
    return fleet.copy(rules = rules, notes = notes)
}

/**
 * Notes follow the exact-match rule, while decode is always replaced from stock.
 */
fun catalog104Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { f ->
        if (!f.builtIn || f.id != "fleet-find-hub") return@map f
        val fresh = stock[f.id] ?: return@map f
        val oldFind =
            "Google Find Hub / Find My Device network tag (Chipolo, Pebblebee, moto tag, and other partners). Nearby vs separated frames. Separated mode can hold a MAC about a day. Addresses otherwise rotate. Pattern match, not that bag."
        f.copy(
            notes = if (f.notes == oldFind) fresh.notes else f.notes,
            decode = fresh.decode,
        )
    }

fun catalog105Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> =
    fleets.map { f ->
        if (!f.builtIn || f.id != "fleet-find-hub") return@map f
        // Only decode is refreshed; notes and rules stay as stored. When the stock entry is
        // missing, the fleet is returned unchanged.
        stock[f.id]?.let { f.copy(decode = it.decode) } ?: f
    }

/*
 * Keeps the user's settings, fleet catalog and watchlist as one JSON file, and upgrades older
 * saved copies when they are loaded. When ConfigStore is built, it reads the stored file, decodes
 * it and runs each entry of the migrations map whose key is above the saved version, in ascending
 * key order. It writes the result back only when something changed. Most migration steps wrap a
 * catalog helper that appends the stock fleets the save is missing, matched by id, and re-sorts
 * the list by lowercase name. After loading, every mutator goes through update, which replaces
 * the StateFlow value and then saves the whole state again.
 */
/**
 * The catalog version every saved config is stamped with. The steps keyed at or below it run
 * once, for a save from before it; the steps keyed above it patch the built-in rows to the stock
 * catalog on every load, and each of them changes nothing once its change is in.
 */
const val CATALOG_FILE_VERSION = 100

/** Stock fleets the catalog no longer ships: NovaTel (see catalog101Migrate) and ScentAir (see catalog145Migrate). */
val REMOVED_STOCK_IDS: Set<String> = setOf("fleet-novatel", "fleet-scentair")

/**
 * Each key is the stored version after which its step applies. A save stamped 0, or one whose
 * version cannot be read, runs every step. Each step builds a new stock map from
 * DefaultCatalog.fleets().
 */
val migrations: Map<Int, (StoredFleets) -> StoredFleets> = mapOf(
    // Drop any stock fleet ids that were removed so they don't linger as orphans.
    1 to { s -> s.copy(fleets = s.fleets.filterNot { it.builtIn && it.id in REMOVED_STOCK_IDS }) },
    93 to rowStep(::catalog93Fleet),
    98 to rowStep(::catalog98SmartTag),
    99 to rowStep(::catalog99Dji),
    // Merge the fleets listed in ADDED_IN_V100 and their watchlist entries into older saves.
    CATALOG_FILE_VERSION to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        // The stock map comes from DefaultCatalog; REMOVED_STOCK_IDS in step 1 has already dropped
        // retired built-in fleets before this step runs.
        val (fleets, watchlist) = catalog100Migrate(s.fleets, s.watchlist, stock)
        s.copy(fleets = fleets, watchlist = watchlist)
    },
    101 to { s ->
        if (catalog101Pending(s.fleets)) {
            val (fleets, watchlist) = catalog101Migrate(s.fleets, s.watchlist)
            s.copy(fleets = fleets, watchlist = watchlist)
        } else s
    },
    102 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog102Migrate(s.fleets, stock))
    },
    103 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog103Migrate(s.fleets, stock))
    },
    104 to fleetStep(::catalog104Migrate),
    105 to fleetStep(::catalog105Migrate),
    106 to fleetStep(::catalog106Migrate),
    107 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog107Migrate(s.fleets, stock))
    },
    108 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog108Migrate(s.fleets, stock))
    },
    109 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog109Migrate(s.fleets, stock))
    },
    110 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog110Migrate(s.fleets, stock))
    },
    111 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog111Migrate(s.fleets, stock))
    },
    112 to fleetStep(::catalog112Migrate),
    113 to fleetStep(::catalog113Migrate),
    114 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        if (catalog114Pending(s.fleets, stock)) {
            val (fleets, watchlist) = catalog114Migrate(s.fleets, stock, s.watchlist)
            s.copy(fleets = fleets, watchlist = watchlist)
        } else s
    },
    115 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        if (catalog115Pending(s.fleets, stock)) s.copy(fleets = catalog115Migrate(s.fleets, stock)) else s
    },
    116 to fleetStep(::catalog116Migrate),
    117 to fleetStep(::catalog117Migrate),
    118 to fleetStep(::catalog118Migrate),
    119 to fleetStep(::catalog119Migrate),
    120 to fleetStep(::catalog120Migrate),
    121 to fleetStep(::catalog121Migrate),
    122 to fleetStep(::catalog122Migrate),
    123 to fleetStep(::catalog123Migrate),
    124 to fleetStep(::catalog124Migrate),
    125 to fleetStep(::catalog125Migrate),
    126 to fleetStep(::catalog126Migrate),
    127 to fleetStep(::catalog127Migrate),
    128 to fleetStep(::catalog128Migrate),
    129 to fleetStep(::catalog129Migrate),
    130 to watchStep(::catalog130Migrate),
    131 to fleetStep(::catalog131Migrate),
    132 to watchStep(::catalog132Migrate),
    133 to fleetStep(::catalog133Migrate),
    134 to fleetStep(::catalog134Migrate),
    135 to fleetStep(::catalog135Migrate),
    136 to watchStep(::catalog136Migrate),
    137 to fleetStep(::catalog137Migrate),
    138 to watchStep(::catalog138Migrate),
    139 to fleetStep(::catalog139Migrate),
    140 to fleetStep(::catalog140Migrate),
    141 to fleetStep(::catalog141Migrate),
    142 to fleetStep(::catalog142Migrate),
    143 to fleetStep(::catalog143Migrate),
    144 to fleetStep(::catalog144Migrate),
    145 to fleetStep(::catalog145Migrate),
    146 to fleetStep(::catalog146Migrate),
    147 to fleetStep(::catalog147Migrate),
    148 to fleetStep(::catalog148Migrate),
    149 to fleetStep(::catalog149Migrate),
    150 to fleetStep(::catalog150Migrate),
    151 to fleetStep(::catalog151Migrate),
    152 to fleetStep(::catalog152Migrate),
    153 to fleetStep(::catalog153Migrate),
    154 to fleetStep(::catalog154Migrate),
)

/** A step that brings the fleets up to the stock map. */
private fun fleetStep(step: (List<Fleet>, Map<String, Fleet>) -> List<Fleet>): (StoredFleets) -> StoredFleets = { s ->
    s.copy(fleets = step(s.fleets, DefaultCatalog.fleets().associateBy { it.id }))
}

/** A step that brings the fleets and the watchlist up to the stock map. */
private fun watchStep(
    step: (List<Fleet>, Map<String, Fleet>, List<WatchTarget>) -> Pair<List<Fleet>, List<WatchTarget>>,
): (StoredFleets) -> StoredFleets = { s ->
    val (fleets, watchlist) = step(s.fleets, DefaultCatalog.fleets().associateBy { it.id }, s.watchlist)
    s.copy(fleets = fleets, watchlist = watchlist)
}

/** A step that brings each fleet up to its own stock row; a fleet with none is left as it is. */
private fun rowStep(step: (Fleet, Fleet) -> Fleet): (StoredFleets) -> StoredFleets = { s ->
    val stock = DefaultCatalog.fleets().associateBy { it.id }
    s.copy(fleets = s.fleets.map { f -> stock[f.id]?.let { step(f, it) } ?: f })
}

/** Load / save of the on-device config: settings, fleet catalog and watchlist, one JSON file. */
class ConfigStore(context: Context) {
    // Only the application context is used, and the Context parameter is not stored as a property.
    internal val file = File(context.applicationContext.filesDir, "config.json")
    internal val json = Json {
        // Extra keys in a file do not stop decoding. encodeDefaults makes fields such as version
        // and the opt-in flag always appear in the saved JSON.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    internal val _config = MutableStateFlow(PersistedConfig())
    val config: StateFlow<PersistedConfig> = _config.asStateFlow()

    // Property initializers run first, so file and json are set when this block runs. loadConfig
    // reads and may rewrite the file on the thread that builds the store.
    init {
        loadConfig()
    }

    val settings: AppSettings get() = _config.value.settings
    val fleets: List<Fleet> get() = _config.value.fleets
    val watchlist: List<WatchTarget> get() = _config.value.watchlist
    val takInstallTag: String get() = _config.value.takInstallTag

    /** Replace the watchlist with a fresh copy of the defaults (fleets untouched). */
    fun restoreDefaultWatchlist() {
        update { it.copy(watchlist = DefaultCatalog.defaultWatchlist()) }
    }

    /** Replace the fleet catalog and the presets with fresh copies of the defaults (watchlist is
     *  cleared because defaults don't seed rules, so prior rules would be orphaned). */
    fun restoreAllDefaults() {
        update { it.copy(fleets = DefaultCatalog.fleets(), watchlist = emptyList(), presets = stockPresets()) }
    }

    fun addFleet(fleet: Fleet) {
        // The id is not checked for duplicates. If two entries share an id, updateFleet replaces
        // both and deleteFleet removes both.
        update { it.copy(fleets = it.fleets + fleet) }
    }

    fun updateFleet(fleet: Fleet) {
        // An unknown id leaves the list unchanged, but update still saves it.
        update { it.copy(fleets = it.fleets.map { f -> if (f.id == fleet.id) fleet else f }) }
    }

    fun deleteFleet(fleetId: String) {
        // Built-in fleets are seeded back by migrate(); the cleanup here is really for custom ones.
        update { s ->
            s.copy(
                fleets = s.fleets.filterNot { it.id == fleetId },
                watchlist = s.watchlist.filterNot { it.fleetId == fleetId },
            )
        }
    }

    fun addWatchTarget(target: WatchTarget) {
        update { it.copy(watchlist = it.watchlist + target) }
    }

    fun updateWatchTarget(target: WatchTarget) {
        // Matches by target id; if no target has that id, nothing changes except a fresh save.
        update { it.copy(watchlist = it.watchlist.map { e -> if (e.id == target.id) target else e }) }
    }

    /** True if the custom fleet is still referenced by any watchlist target (blocks deletion). */
    fun fleetIsReferenced(fleetId: String): Boolean =
        _config.value.watchlist.any { it.fleetId == fleetId }

    fun deleteWatchTarget(targetId: String) {
        update { it.copy(watchlist = it.watchlist.filterNot { t -> t.id == targetId }) }
    }

    // MARK: - Schema versioning

    /** Apply every registered migration newer than `fromVersion`, in order. */
    private fun applyMigrations(stored: StoredFleets, fromVersion: Int): StoredFleets =
        migrations.entries.filter { it.key > fromVersion }.sortedBy { it.key }.fold(stored) { acc, e -> e.value(acc) }

    /**
     * Runs the migrations newer than the config's version over its fleets and watchlist. The result
     * is always stamped with CATALOG_FILE_VERSION, so a config saved with an older version differs
     * from its stored form even when no step changed any content.
     */
    internal fun patchBuiltIn(config: PersistedConfig): PersistedConfig {
        val stored = StoredFleets(config.fleets, config.watchlist, config.version, config.all540AlertsOptIn)
        val migrated = applyMigrations(stored, config.version)
        return config.copy(fleets = migrated.fleets, watchlist = migrated.watchlist, version = CATALOG_FILE_VERSION)
    }

    /** A fresh install's config: the stock catalog, an empty watchlist, a new TAK install tag and alert feed token. */
    internal fun seed(): PersistedConfig =
        TakInstall.ensure(PersistedConfig(fleets = DefaultCatalog.fleets(), version = CATALOG_FILE_VERSION))
            .let { it.copy(settings = AlertFeed.ensure(it.settings)) }

    // MARK: - Persistence

    fun update(transform: (PersistedConfig) -> PersistedConfig) {
        // The transform always receives the latest published value; the new state is published to
        // collectors before it is written.
        val next = transform(_config.value)
        _config.value = next
        save(next)
    }

    private fun save(config: PersistedConfig) {
        // The whole file is written at once; a failed write throws to the caller.
        file.writeText(json.encodeToString(PersistedConfig.serializer(), config))
    }
}

/*
 * Loads the persisted config into the store's state, writing a fresh seed when the file is
 * missing, cannot be decoded or has no fleets. Otherwise the stored config is migrated and written
 * back only when migration changed it. Any write happens before _config is set.
 */
/** Reads the stored config, seeding it on first run. */
internal fun ConfigStore.loadConfig() {
    if (!file.exists()) {
        val seeded = seed()
        file.writeText(json.encodeToString<PersistedConfig>(seeded))
        _config.value = seeded
        return
    }
    // Only the decoding runs inside runCatching. An exception thrown by migration or by the write
    // in onSuccess reaches the caller instead of onFailure.
    runCatching {
        json.decodeFromString<PersistedConfig>(file.readText())
    }.onSuccess { loaded ->
        // A config with no fleets is re-seeded the same way a fresh install is.
        val after = if (loaded.fleets.isEmpty()) {
            seed().also { file.writeText(json.encodeToString(it)) }
        } else {
            // Migrate older stored configs to the full built-in set and make sure the TAK install
            // exists, then migrate the settings (live tour offer, overlay basemaps, retired imagery
            // topo, alert feed) — saving only when something actually changed.
            val patched = TakInstall.ensure(patchBuiltIn(loaded))
            // Settings are taken from patched, not loaded, so the change check covers fleet
            // patching and settings migration together.
            patched
                .copy(settings = AlertFeed.ensure(withRetiredImageryTopo(withOverlayBasemaps(offerLiveTourOnce(patched.settings)))))
                .also { if (it != loaded) file.writeText(json.encodeToString(it)) }
        }
        _config.value = after
    }.onFailure {
        // An unreadable config is replaced by a fresh seed.
        val seeded = seed()
        file.writeText(json.encodeToString<PersistedConfig>(seeded))
        _config.value = seeded
    }
}
