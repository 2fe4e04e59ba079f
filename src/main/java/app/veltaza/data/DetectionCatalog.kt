/*
 * Builds the detection catalog as one object of named DetectionRule values, each made by the
 * private rule helper from an id, a group, a category, a confidence, a display name and zero or
 * more MatchRule values, and then gathers them into rules. The helpers nameHas, oui and appearance
 * only fill in a RuleKind, a pattern string and, for names and appearances, a radio, so most
 * matches read the same way. Kotlin sets the object's properties top to bottom, so rules must stay
 * below every property it lists; moved above them, it would hold nulls. A property added here
 * reaches rules only if it is also added to that list, in its group's place.
 */
package app.veltaza.data

import app.veltaza.domain.MatchRule
import app.veltaza.domain.RadioKind
import app.veltaza.domain.RuleKind

/**
 * The curated detections, one property each, grouped by the added group an overlay toggle switches
 * them with. [rules] is the catalog as it stands; curatedPristine puts a disabled group's rules
 * back from these properties. Names, address prefixes and UUIDs come from what each detection is
 * named for; a detection named only by its group carries no match rules.
 */
object DetectionCatalog {
    /**
     * A single OUI prefix at LOW confidence; every rule whose id starts with possible- is LOW, and
     * no other rule in the catalog is.
     */
    val possibleAxonOui = rule(
        "possible-axon-oui", ADDED_EX_OUI_FS, Category.WIFI, Confidence.LOW, "Axon OUI",
        oui("00:25:DF"),
    )
    /**
     * Same kind of match and group as the Axon entry above, but trusted at HIGH, so a hit on this
     * prefix ranks above that one.
     */
    val ouiFlockFalconsOui = rule(
        "oui-flock-falcons-oui", ADDED_EX_OUI_FS, Category.WIFI, Confidence.HIGH, "Flock Falcons OUI",
        oui("58:8E:81"),
    )
    /**
     * No matches are passed, so the empty vararg becomes an empty list and this entry is carried
     * by id and group alone.
     */
    val ouiMotorolaOui = rule("oui-motorola-oui", ADDED_EX_OUI_FS, Category.WIFI, Confidence.MEDIUM, "Motorola OUI")
    /**
     * The id ends in -3 while the property and display names differ; other code keys on the id
     * string, never on the Kotlin property name.
     */
    val ouiMotorolaOiGigastream = rule(
        "oui-motorola-oui-3", ADDED_EX_OUI_FS, Category.WIFI, Confidence.MEDIUM, "Motorola OUI 3",
    )
    /**
     * nameHas without a radio leaves radio null, so the name test is not tied to BLE or Wi-Fi even
     * though the category is BLE.
     */
    val catDroneInfixSfsos = rule(
        "cat-drone-infix-sfsos", ADDED_GROUP_SFSOS_3X, Category.BLE, Confidence.MEDIUM, "Drone Infix Sfsos",
        nameHas("SFSOS"),
    )
    val catDroneNameSkyfende = rule(
        "cat-drone-name-skyfende", ADDED_GROUP_SFSOS_3X, Category.BLE, Confidence.MEDIUM, "Drone Name Skyfende",
        nameHas("Skyfende"),
    )
    /**
     * The radio is pinned to Wi-Fi here, so only a Wi-Fi name containing "hikegg" can hit, in the
     * case the matcher applies.
     */
    val catGunshotSsidHikegg = rule(
        "cat-gunshot-ssid-hikegg", ADDED_GROUP_HIKEGG_33X, Category.WIFI, Confidence.MEDIUM, "Gunshot SSID Hikegg",
        nameHas("hikegg", RadioKind.WIFI),
    )
    /**
     * Shares the id "ble-sectag" with bleSectag further down but sits in a different group, so the
     * two values are not equal as data classes and anything keyed by id sees two entries for one
     * key.
     */
    val bleSecTag = rule(
        "ble-sectag", ADDED_GROUP_SEC_TAG, Category.BLE, Confidence.MEDIUM, "SecTag",
        nameHas("SecTag"),
    )
    /**
     * This and the next six entries in the extended group have no matches; they are listed so the
     * group toggle and the catalog still know their ids.
     */
    val bleSentinelPnt = rule(
        "ble-sentinel-pnt", ADDED_GROUP_EXTENDED_SIGHTS, Category.BLE, Confidence.MEDIUM, "Sentinel PNT",
    )
    val bleSignalHunter = rule(
        "ble-signal-hunter", ADDED_GROUP_EXTENDED_SIGHTS, Category.BLE, Confidence.MEDIUM, "Signal Hunter",
    )
    val bleGenericBleSurveillance = rule(
        "ble-generic-ble-surveillance", ADDED_GROUP_EXTENDED_SIGHTS,
        Category.BLE, Confidence.MEDIUM, "Generic BLE Surveillance",
    )
    val bleAxonIpBearing = rule(
        "ble-axon-ip-bearing", ADDED_GROUP_EXTENDED_SIGHTS, Category.BLE, Confidence.MEDIUM, "Axon IP Bearing",
    )
    val bleBoltScoutLegacy = rule(
        "ble-bolt-scout-legacy", ADDED_GROUP_EXTENDED_SIGHTS, Category.BLE, Confidence.MEDIUM, "Bolt Scout Legacy",
    )
    val bleBoltScoutWinrt = rule(
        "ble-bolt-scout-winrt", ADDED_GROUP_EXTENDED_SIGHTS, Category.BLE, Confidence.MEDIUM, "Bolt Scout Winrt",
    )
    val bleMotorolaSolutionsOdm = rule(
        "ble-motorola-solutions-odm", ADDED_GROUP_EXTENDED_SIGHTS,
        Category.BLE, Confidence.MEDIUM, "Motorola Solutions ODM",
    )
    /**
     * The service UUID is given in its short four-digit form; whether a full 128-bit UUID also
     * matches depends on how the matcher compares them.
     */
    val bleGenericHrtm = rule(
        "ble-generic-hrtm", ADDED_GROUP_HRTM_OTHER, Category.BLE, Confidence.MEDIUM, "Generic HRTM",
        MatchRule(RuleKind.SERVICE_UUID, "180D"),
    )
    /**
     * The generic entry above matches on a service UUID, this one on a name substring, and each
     * sits in its own group, so the two are switched separately.
     */
    val bleHrtmHalo = rule(
        "ble-hrtm-halo", ADDED_GROUP_HRTM_HALO, Category.BLE, Confidence.MEDIUM, "HRTM Halo",
        nameHas("Halo"),
    )
    /**
     * Both Gantom entries are empty and share a group, one BLE and one Wi-Fi, so a single toggle
     * covers both categories.
     */
    val bleGantom = rule("ble-gantom", ADDED_GROUP_GANTOM, Category.BLE, Confidence.MEDIUM, "Gantom")
    val ouiGantomWifi = rule("oui-gantom-wifi", ADDED_GROUP_GANTOM, Category.WIFI, Confidence.MEDIUM, "Gantom Wi-Fi")
    /**
     * Service data, not a service UUID, is the kind here; the string is the key the data must be
     * listed under, given as four hex digits.
     */
    val bleAstmRidF3411 = rule(
        "ble-astm-rid-f3411", ADDED_GROUP_ASTM_RID, Category.BLE, Confidence.HIGH, "ASTM F3411 Remote ID",
        MatchRule(RuleKind.SERVICE_DATA, "FFFA"),
    )
    val bleAppleRidProd = rule(
        "ble-apple-rid-prod", ADDED_GROUP_APPLE_RID_PROD, Category.BLE, Confidence.MEDIUM, "Apple RID Prod",
    )
    val bleCrossfireMultiplayer = rule(
        "ble-crossfire-multiplayer", ADDED_GROUP_CROSSFIRE, Category.BLE, Confidence.MEDIUM, "Crossfire Multiplayer",
    )
    /**
     * The full 128-bit UUID is written in upper case with hyphens, unlike the four-digit short
     * forms used elsewhere.
     */
    val bleBrilliantLabs = rule(
        "ble-brilliant-labs", ADDED_GROUP_BRILLIANT, Category.BLE, Confidence.HIGH, "Brilliant Labs",
        MatchRule(RuleKind.SERVICE_UUID, "7A230001-5475-A6A4-654C-576174636800"),
    )
    /**
     * Passes only companyId, so the pattern string keeps MatchRule's default; 0x10F9 is 4345 in
     * decimal, worked as 4096 + 240 + 9.
     */
    val catEvenRealitiesG1 = rule(
        "cat-even-realities-g1", ADDED_GROUP_EVEN_REALITIES, Category.BLE, Confidence.HIGH, "Even Realities G1",
        MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x10F9),
    )
    /**
     * No RuleKind is named, so the kind is MatchRule's default and the test is the sender prefix;
     * "Even G1" includes its space. It shares a group with the id-based rule above but ranks
     * lower, MEDIUM against HIGH.
     */
    val catEvenRealitiesG1Name = rule(
        "cat-even-realities-g1-name", ADDED_GROUP_EVEN_REALITIES,
        Category.BLE, Confidence.MEDIUM, "Even Realities G1 (name)",
        MatchRule(senderPeerPrefix = "Even G1", senderMatch = SenderMatch.STARTS_WITH),
    )
    /**
     * The same text "Ashley" drives both Ashley entries: this one has no radio set, the next one
     * is pinned to Wi-Fi and filed under the Wi-Fi category.
     */
    val bleAshleyFurniture = rule(
        "ble-ashley-furniture", ADDED_GROUP_ASHLEY, Category.BLE, Confidence.MEDIUM, "Ashley Furniture",
        nameHas("Ashley"),
    )
    val wifiAshleyMesh = rule(
        "wifi-ashley-mesh", ADDED_GROUP_ASHLEY, Category.WIFI, Confidence.MEDIUM, "Ashley Mesh",
        nameHas("Ashley", RadioKind.WIFI),
    )
    val fleetWyze = rule(
        "fleet-wyze", ADDED_GROUP_CAMERA_BRANDS, Category.WIFI, Confidence.MEDIUM, "Wyze",
        nameHas("Wyze"),
    )
    /**
     * One pattern is split into a BLE rule and a Wi-Fi rule by radio, so each category counts its
     * own hits for the same name.
     */
    val fleetHikvisionIpc = rule(
        "fleet-hikvision-ipc", ADDED_GROUP_CAMERA_BRANDS, Category.BLE, Confidence.MEDIUM, "Hikvision Ipc",
        nameHas("HIKVISION", RadioKind.BLE),
    )
    val fleetHikvisionIpcWifi = rule(
        "fleet-hikvision-ipc-wifi", ADDED_GROUP_CAMERA_BRANDS, Category.WIFI, Confidence.MEDIUM, "Hikvision Ipc Wi-Fi",
        nameHas("HIKVISION", RadioKind.WIFI),
    )
    val fleetHikmicroOptics = rule(
        "fleet-hikmicro-optics", ADDED_GROUP_CAMERA_BRANDS, Category.BLE, Confidence.MEDIUM, "Hikmicro Optics",
        nameHas("HIKMICRO"),
    )
    /**
     * STARTS_WITH on the sender peer means "BlackVue" must open the name; a name with the word
     * later on does not match, unlike the nameHas rules.
     */
    val fleetBlackvue = rule(
        "fleet-blackvue", ADDED_GROUP_DASH_CAM, Category.WIFI, Confidence.MEDIUM, "BlackVue dash cam",
        MatchRule(senderPeerPrefix = "BlackVue", senderMatch = SenderMatch.STARTS_WITH),
    )
    /**
     * The prefix starts with a digit; a prefix test is plain string comparison, so no number
     * parsing takes part.
     */
    val fleet70mai = rule(
        "fleet-70mai", ADDED_GROUP_DASH_CAM, Category.WIFI, Confidence.MEDIUM, "70mai dash cam",
        MatchRule(senderPeerPrefix = "70mai", senderMatch = SenderMatch.STARTS_WITH),
    )
    val fleetPulsarOptics = rule(
        "fleet-pulsar-optics", ADDED_GROUP_DASH_CAM, Category.BLE, Confidence.MEDIUM, "Pulsar Optics",
        nameHas("Pulsar"),
    )
    val fleetMothershipManual = rule(
        "fleet-mothership-manual", ADDED_GROUP_MOTHERSHIP_MANUAL, Category.BLE, Confidence.MEDIUM, "Mothership Manual",
    )
    val bleSpintire = rule("ble-spintire", ADDED_GROUP_SPINTIRE, Category.BLE, Confidence.MEDIUM, "Spintire")
    /**
     * Two matches go in one rule, a name substring and a vendor information element OUI, in that
     * order; whether either one or both must hit is decided by the code that reads matches.
     */
    val fleetPorkchopOverride = rule(
        "fleet-porkchop-override", ADDED_GROUP_PORKCHOP, Category.WIFI, Confidence.MEDIUM, "Porkchop Override",
        nameHas("PORKCHOP"), MatchRule(RuleKind.VENDOR_IE_OUI, "50:52:4B"),
    )
    /**
     * Four COD entries follow with no matches, two BLE and two Wi-Fi, all in one group.
     */
    val bleCodSurvelr = rule("ble-cod-survelr", ADDED_GROUP_COD, Category.BLE, Confidence.MEDIUM, "COD Survelr")
    val fleetCodCc = rule("fleet-cod-cc", ADDED_GROUP_COD, Category.BLE, Confidence.MEDIUM, "COD CC")
    val fleetCodScWifi = rule("fleet-cod-sc-wifi", ADDED_GROUP_COD, Category.WIFI, Confidence.MEDIUM, "COD SC Wi-Fi")
    val fleetCodCcWifi = rule("fleet-cod-cc-wifi", ADDED_GROUP_COD, Category.WIFI, Confidence.MEDIUM, "COD CC Wi-Fi")
    /**
     * The five Cop Wi-Fi SSID entries carry no match rules, so their group toggle only switches
     * ids and names.
     */
    val fleetCopWifiInsight = rule(
        "fleet-cop-wifi-insight", ADDED_GROUP_COP_WIFI_SSID, Category.WIFI, Confidence.MEDIUM, "Cop Wi-Fi Insight",
    )
    val fleetCopWifiPs = rule(
        "fleet-cop-wifi-ps", ADDED_GROUP_COP_WIFI_SSID, Category.WIFI, Confidence.MEDIUM, "Cop Wi-Fi PS",
    )
    val fleetCopWifiCarCam = rule(
        "fleet-cop-wifi-car-cam", ADDED_GROUP_COP_WIFI_SSID, Category.WIFI, Confidence.MEDIUM, "Cop Wi-Fi Car Cam",
    )
    val fleetCopWifiSentry = rule(
        "fleet-cop-wifi-sentry", ADDED_GROUP_COP_WIFI_SSID, Category.WIFI, Confidence.MEDIUM, "Cop Wi-Fi Sentry",
    )
    val fleetCopWifiBroadcast = rule(
        "fleet-cop-wifi-broadcast", ADDED_GROUP_COP_WIFI_SSID, Category.WIFI, Confidence.MEDIUM, "Cop Wi-Fi Broadcast",
    )
    /**
     * A substring test on "DJI" also hits any longer Wi-Fi name that holds those three letters in
     * a row.
     */
    val catDjiSsidDjiController = rule(
        "cat-dji-ssid-dji-controller", ADDED_GROUP_UAS_CONTROLLER,
        Category.WIFI, Confidence.MEDIUM, "DJI SSID DJI Controller",
        nameHas("DJI", RadioKind.WIFI),
    )
    /**
     * Lives in the Dronetag group and matches senders whose name begins with "Dronetag", whatever
     * the property name says.
     */
    val bleFlockDt = rule(
        "ble-flock-dt", ADDED_GROUP_DRONETAG, Category.BLE, Confidence.MEDIUM, "Flock DT",
        MatchRule(senderPeerPrefix = "Dronetag", senderMatch = SenderMatch.STARTS_WITH),
    )
    val bleStanleyPairedEverseries = rule(
        "ble-stanley-paired-everseries", ADDED_GROUP_STANLEY,
        Category.BLE, Confidence.MEDIUM, "Stanley Paired Everseries",
    )
    val bleStanleyUnpaired = rule(
        "ble-stanley-unpaired", ADDED_GROUP_STANLEY, Category.BLE, Confidence.MEDIUM, "Stanley Unpaired",
    )
    val wifiStanleyTagApOta = rule(
        "wifi-stanley-tag-ap-ota", ADDED_GROUP_STANLEY, Category.WIFI, Confidence.MEDIUM, "Stanley Tag AP OTA",
    )
    val bleTeslaPassVehOpen = rule(
        "ble-tesla-pass-veh-open", ADDED_GROUP_TESLA_VEH, Category.BLE, Confidence.MEDIUM, "Tesla Pass Veh Open",
    )
    val bleTeslaPassVehClosed = rule(
        "ble-tesla-pass-veh-closed", ADDED_GROUP_TESLA_VEH, Category.BLE, Confidence.MEDIUM, "Tesla Pass Veh Closed",
    )
    /**
     * A glob of 18 characters: "S", sixteen "?" and "C". Read as standard glob, where each "?"
     * stands for exactly one character, it fits only names of exactly 18 characters that start
     * with S and end with C, and only on BLE.
     */
    val bleTeslaPassVehWide = rule(
        "ble-tesla-pass-veh-wide", ADDED_GROUP_TESLA_VEH, Category.BLE, Confidence.MEDIUM, "Tesla Pass Veh Wide",
        MatchRule(RuleKind.NAME_GLOB, "S????????????????C", radio = RadioKind.BLE),
    )
    val bleTeslaStarRaw = rule(
        "ble-tesla-star-raw", ADDED_GROUP_TESLA_VEH, Category.BLE, Confidence.MEDIUM, "Tesla Star Raw",
    )
    val bleTeslaSetupElo = rule(
        "ble-tesla-setup-elo", ADDED_GROUP_TESLA_ELO, Category.BLE, Confidence.MEDIUM, "Tesla Setup ELO",
    )
    /**
     * Empty entry in its own group; its category alone says nothing about how it would be found.
     */
    val bleJapanJammer = rule("ble-japan-jammer", ADDED_GROUP_JJ, Category.BLE, Confidence.MEDIUM, "Japan Jammer")
    val requestStalkerToolkit = rule(
        "request-stalker-toolkit", ADDED_GROUP_STALKER_TOOLKIT, Category.BLE, Confidence.MEDIUM, "Stalker Toolkit",
    )
    /**
     * Substring "Drone" on Wi-Fi at LOW; an SSID such as "MyDrone_5G" contains it and would hit.
     */
    val possibleDroneWifi = rule(
        "possible-drone-wifi", ADDED_GROUP_UAS_FPV_AP, Category.WIFI, Confidence.LOW, "Drone Wi-Fi",
        nameHas("Drone", RadioKind.WIFI),
    )
    val possibleBorderDroneWifi = rule(
        "possible-border-drone-wifi", ADDED_GROUP_BORDER_UAS, Category.WIFI, Confidence.LOW, "Border Drone Wi-Fi",
    )
    val possibleApdDroneFpv = rule(
        "possible-apd-drone-fpv", ADDED_GROUP_APD_FPV, Category.WIFI, Confidence.LOW, "APD Drone FPV",
    )
    /**
     * "Raven" on Wi-Fi also drives catWifiRaven below, at MEDIUM and in another group; with both
     * groups on, one SSID can hit both rules.
     */
    val possibleRavenWifi = rule(
        "possible-raven-wifi", ADDED_GROUP_POST16_WIFI_BLE, Category.WIFI, Confidence.LOW, "Raven Wi-Fi",
        nameHas("Raven", RadioKind.WIFI),
    )
    val possibleAlprWifi = rule(
        "possible-alpr-wifi", ADDED_GROUP_POST16_WIFI_BLE, Category.WIFI, Confidence.LOW, "ALPR Wi-Fi",
        nameHas("ALPR", RadioKind.WIFI),
    )
    /**
     * A Wi-Fi entry in a group whose name covers BLE as well, with no matches of its own.
     */
    val possibleStEngineeringJam = rule(
        "possible-st-engineering-jam", ADDED_GROUP_POST16_WIFI_BLE, Category.WIFI, Confidence.LOW, "St Engineering Jam",
    )
    /**
     * Second "ble-sectag" entry, same name and text as bleSecTag above, so whichever group is on,
     * the same names can match.
     */
    val bleSectag = rule(
        "ble-sectag", ADDED_GROUP_POST16_WIFI_BLE, Category.BLE, Confidence.MEDIUM, "SecTag",
        nameHas("SecTag"),
    )
    val inferFrontierCamera = rule(
        "infer-frontier-camera", ADDED_GROUP_FRONTIER_CAM, Category.WIFI, Confidence.MEDIUM, "Frontier Camera",
    )
    /**
     * "DashCam" has no space, so an SSID reading "Dash Cam" does not contain it, whatever the case
     * handling.
     */
    val possibleDashCamAp = rule(
        "possible-dash-cam-ap", ADDED_GROUP_DASH_CAM_AP, Category.WIFI, Confidence.LOW, "Dash Cam AP",
        nameHas("DashCam", RadioKind.WIFI),
    )
    /**
     * "Osmo" is a short substring, so any Wi-Fi name holding those four letters hits, not only one
     * that starts with them.
     */
    val envDjiOsmoWifi = rule(
        "env-dji-osmo-wifi", ADDED_GROUP_NDAA_CAM, Category.WIFI, Confidence.MEDIUM, "DJI Osmo Wi-Fi",
        nameHas("Osmo", RadioKind.WIFI),
    )
    val possibleCarUtilityHotspot = rule(
        "possible-car-utility-hotspot", ADDED_GROUP_SINGLE_QUERY_UA,
        Category.WIFI, Confidence.LOW, "Car Utility Hotspot",
    )
    val bleTacticglowPirate = rule(
        "ble-tacticglow-pirate", ADDED_GROUP_TACTIC_GLOW_PIRATE, Category.BLE, Confidence.MEDIUM, "Tacticglow Pirate",
    )
    val bleLmrGeneric = rule("ble-lmr-generic", ADDED_GROUP_LMR, Category.BLE, Confidence.MEDIUM, "LMR Generic")
    val possibleSkypatrol = rule(
        "possible-skypatrol", ADDED_GROUP_SKYPATROL, Category.WIFI, Confidence.LOW, "Skypatrol",
    )
    /**
     * USB category entries, here and below, come with no match rules in this catalog.
     */
    val usbFlickzar = rule("usb-flickzar", ADDED_GROUP_FLICKZAR, Category.USB, Confidence.MEDIUM, "Flickzar")
    val bleFlickzarRc = rule("ble-flickzar-rc", ADDED_GROUP_FLICKZAR, Category.BLE, Confidence.MEDIUM, "Flickzar Rc")
    val usbCctDispatch = rule(
        "usb-cct-dispatch", ADDED_GROUP_CCT_DISPATCH, Category.USB, Confidence.MEDIUM, "CCT Dispatch",
    )
    /**
     * One group holds a BLE entry and the USB entry that follows, so its toggle spans both
     * categories.
     */
    val bleDroneseekerRidr = rule(
        "ble-droneseeker-ridr", ADDED_GROUP_DRONESEEKER_RIDR, Category.BLE, Confidence.MEDIUM, "Droneseeker RIDR",
    )
    val usbDroneseekerAirtags = rule(
        "usb-droneseeker-airtags", ADDED_GROUP_DRONESEEKER_RIDR, Category.USB, Confidence.MEDIUM, "Droneseeker Airtags",
    )
    val possibleSkykrakeAp = rule(
        "possible-skykrake-ap", ADDED_GROUP_SKYKRAKE, Category.WIFI, Confidence.LOW, "Skykrake AP",
    )
    val usbCellhackImsi = rule(
        "usb-cellhack-imsi", ADDED_GROUP_CELLHACK_IMSI, Category.USB, Confidence.MEDIUM, "Cellhack IMSI",
    )
    val usbGsmtapCellScanner = rule(
        "usb-gsmtap-cell-scanner", ADDED_GROUP_CELL_SCANNER, Category.USB, Confidence.MEDIUM, "GSMTAP Cell Scanner",
    )
    val bleFalkonSdr = rule("ble-falkon-sdr", ADDED_GROUP_FALKON_SDR, Category.BLE, Confidence.MEDIUM, "Falkon SDR")
    /**
     * "FPV" on Wi-Fi only; the group constant differs from the NDAA camera group used for the Osmo
     * entry.
     */
    val envFpvWifi = rule(
        "env-fpv-wifi", ADDED_GROUP_NDAA, Category.WIFI, Confidence.MEDIUM, "FPV Wi-Fi",
        nameHas("FPV", RadioKind.WIFI),
    )
    val envAccessorySafetyDroneWifi = rule(
        "env-accessory-safety-drone-wifi", ADDED_GROUP_AA_SAFETY_DRONE,
        Category.WIFI, Confidence.MEDIUM, "Accessory Safety Drone Wi-Fi",
    )
    val payloadHtmV1Wifi = rule(
        "payload-htm-v1-wifi", ADDED_GROUP_HTM_V1, Category.WIFI, Confidence.MEDIUM, "HTM V1 Wi-Fi",
    )
    val payloadHtmV1Ble = rule("payload-htm-v1-ble", ADDED_GROUP_HTM_V1, Category.BLE, Confidence.MEDIUM, "HTM V1 BLE")
    /**
     * OUI prefixes are written as three colon-separated upper-case hex pairs, the same form as
     * every other oui call here.
     */
    val ouiDjiExt0cfc7c = rule(
        "oui-dji-ext-0cfc7c", ADDED_GROUP_DJIOUI_EXT, Category.WIFI, Confidence.MEDIUM, "DJI Ext 0cfc7c",
        oui("0C:FC:7C"),
    )
    val ouiDjiExt586035 = rule(
        "oui-dji-ext-586035", ADDED_GROUP_DJIOUI_EXT, Category.WIFI, Confidence.MEDIUM, "DJI Ext 586035",
        oui("58:60:35"),
    )
    /**
     * The drone manufacturer entries are all empty; none has a manufacturer id or data prefix
     * attached.
     */
    val manufSkydioDrone = rule(
        "manuf-skydio-drone", ADDED_GROUP_DRONE_MANUF, Category.BLE, Confidence.MEDIUM, "Skydio Drone",
    )
    val manufXagDrone = rule("manuf-xag-drone", ADDED_GROUP_DRONE_MANUF, Category.BLE, Confidence.MEDIUM, "XAG Drone")
    val manufHooveringDrone = rule(
        "manuf-hoovering-drone", ADDED_GROUP_DRONE_MANUF, Category.BLE, Confidence.MEDIUM, "Hoovering Drone",
    )
    val manufDfrProSlot = rule(
        "manuf-dfr-pro-slot", ADDED_GROUP_DFR_MFG, Category.BLE, Confidence.MEDIUM, "DFR Pro Slot",
    )
    /**
     * Six BSSID inference entries share one group and none carries a match, so the group adds ids
     * only.
     */
    val inferFlockBssidTplink = rule(
        "infer-flock-bssid-tplink", ADDED_GROUP_FLOCK_BSSID, Category.WIFI, Confidence.MEDIUM, "Flock BSSID Tplink",
    )
    val inferFlockBssidMicrochip = rule(
        "infer-flock-bssid-microchip", ADDED_GROUP_FLOCK_BSSID,
        Category.WIFI, Confidence.MEDIUM, "Flock BSSID Microchip",
    )
    val inferFlockBssidSilabs = rule(
        "infer-flock-bssid-silabs", ADDED_GROUP_FLOCK_BSSID, Category.WIFI, Confidence.MEDIUM, "Flock BSSID Silabs",
    )
    val inferFlockBssidTcl = rule(
        "infer-flock-bssid-tcl", ADDED_GROUP_FLOCK_BSSID, Category.WIFI, Confidence.MEDIUM, "Flock BSSID TCL",
    )
    val inferFlockBssidExtSilabs = rule(
        "infer-flock-bssid-ext-silabs", ADDED_GROUP_FLOCK_BSSID,
        Category.WIFI, Confidence.MEDIUM, "Flock BSSID Ext Silabs",
    )
    val inferLfrProBssid = rule(
        "infer-lfr-pro-bssid", ADDED_GROUP_FLOCK_BSSID, Category.WIFI, Confidence.MEDIUM, "LFR Pro BSSID",
    )
    /**
     * "Tile" hits "Tile Mate" and any other name holding the four letters in that case and order.
     */
    val catTileNameTile = rule(
        "cat-tile-name-tile", ADDED_GROUP_TRACKER_NAME, Category.BLE, Confidence.MEDIUM, "Tile Name Tile",
        nameHas("Tile"),
    )
    val catChipoloNameChipolo = rule(
        "cat-chipolo-name-chipolo", ADDED_GROUP_TRACKER_NAME, Category.BLE, Confidence.MEDIUM, "Chipolo Name Chipolo",
        nameHas("Chipolo"),
    )
    /**
     * The hyphen is part of the pattern, so "Ray Ban" with a space does not contain it.
     */
    val catMetaRayBanName = rule(
        "cat-meta-ray-ban-name", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Ray-Ban Meta (name)",
        nameHas("Ray-Ban"),
    )
    val catOakleyMetaName = rule(
        "cat-oakley-meta-name", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Oakley Meta Name",
        nameHas("Oakley"),
    )
    val catDeflockName = rule(
        "cat-deflock-name", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Deflock Name",
        nameHas("DeFlock"),
    )
    val catAirpodNameAirpod = rule(
        "cat-airpod-name-airpod", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "AirPods (name)",
        nameHas("AirPod"),
    )
    val catGalaxyBudsName = rule(
        "cat-galaxy-buds-name", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Galaxy Buds Name",
        nameHas("Galaxy Buds"),
    )
    /**
     * The pattern "Fire TV Stick" differs from the display name; matching uses the pattern, and
     * the display name is only shown.
     */
    val catFireStickNameFireStick = rule(
        "cat-fire-stick-name-fire-stick", ADDED_GROUP_WEARABLE_AUDIO,
        Category.BLE, Confidence.MEDIUM, "Fire Stick Name Fire Stick",
        nameHas("Fire TV Stick"),
    )
    /**
     * "Nest" is short, so longer names such as "Nesting" contain it and hit too.
     */
    val catNestNameNest = rule(
        "cat-nest-name-nest", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Nest Name Nest",
        nameHas("Nest"),
    )
    val bleWearableAudioConn = rule(
        "ble-wearable-audio-conn", ADDED_GROUP_WEARABLE_AUDIO, Category.BLE, Confidence.MEDIUM, "Wearable Audio Conn",
    )
    val bleOemTrackerMfg = rule(
        "ble-oem-tracker-mfg", ADDED_GROUP_OEM_TRACKER, Category.BLE, Confidence.MEDIUM, "Oem Tracker Mfg",
    )
    /**
     * Manufacturer data checks a company id and a data prefix together; 0x004C is 76 in decimal
     * and the prefix is the two bytes written as "0215".
     */
    val bleIbeaconRifled = rule(
        "ble-ibeacon-rifled", ADDED_GROUP_OEM_TRACKER, Category.BLE, Confidence.HIGH, "iBeacon",
        MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 0x004C, dataPrefixHex = "0215"),
    )
    val bleAsterixPrefix = rule(
        "ble-asterix-prefix", ADDED_GROUP_ASTERIX, Category.BLE, Confidence.MEDIUM, "Asterix Prefix",
    )
    val bleLegacyBleRig = rule(
        "ble-legacy-ble-rig", ADDED_GROUP_LEGACY_RIG, Category.BLE, Confidence.MEDIUM, "Legacy BLE Rig",
    )
    /**
     * The match comes from RulePatterns.mfgIndexRule with two values, 0x12 and 0x19, that is 18
     * and 25; its MatchRule is built there, not by the local helpers.
     */
    val bleFindMyOffline = rule(
        "ble-find-my-offline", ADDED_GROUP_AIRTAG, Category.BLE, Confidence.HIGH, "Find My offline finding",
        RulePatterns.mfgIndexRule(applePid = listOf(0x12, 0x19)),
    )
    val catBleGenericAirtupu = rule(
        "cat-ble-generic-airtupu", ADDED_GROUP_AIRTAG, Category.BLE, Confidence.MEDIUM, "BLE Generic Airtupu",
    )
    /**
     * Another service-data key written as four hex digits, at HIGH like the Remote ID rule.
     */
    val inferFindHubTag = rule(
        "infer-find-hub-tag", ADDED_GROUP_AIRTAG, Category.BLE, Confidence.HIGH, "Find Hub tag",
        MatchRule(RuleKind.SERVICE_DATA, "FEAA"),
    )
    /**
     * "Flock" with no radio here, while catWifiFlock below pins the same text to Wi-Fi in another
     * group.
     */
    val catFlockNameFlock = rule(
        "cat-flock-name-flock", ADDED_GROUP_FLOCK_NAME, Category.BLE, Confidence.MEDIUM, "Flock Name Flock",
        nameHas("Flock"),
    )
    /**
     * Both loose-name entries are empty and share the Flock name group.
     */
    val catBleLooseName2 = rule(
        "cat-ble-loose-name-2", ADDED_GROUP_FLOCK_NAME, Category.BLE, Confidence.MEDIUM, "BLE Loose Name 2",
    )
    val catBleLooseName = rule(
        "cat-ble-loose-name", ADDED_GROUP_FLOCK_NAME, Category.BLE, Confidence.MEDIUM, "BLE Loose Name",
    )
    /**
     * The five Flock system SSID entries each pin one word to Wi-Fi; "Raven" repeats the
     * possibleRavenWifi pattern at higher confidence.
     */
    val catWifiPendant = rule(
        "cat-wifi-pendant", ADDED_GROUP_FLOCK_SYSTEM_SSID, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Pendant",
        nameHas("Pendant", RadioKind.WIFI),
    )
    val catWifiFalcon = rule(
        "cat-wifi-falcon", ADDED_GROUP_FLOCK_SYSTEM_SSID, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Falcon",
        nameHas("Falcon", RadioKind.WIFI),
    )
    val catWifiSparrow = rule(
        "cat-wifi-sparrow", ADDED_GROUP_FLOCK_SYSTEM_SSID, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Sparrow",
        nameHas("Sparrow", RadioKind.WIFI),
    )
    val catWifiRaven = rule(
        "cat-wifi-raven", ADDED_GROUP_FLOCK_SYSTEM_SSID, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Raven",
        nameHas("Raven", RadioKind.WIFI),
    )
    val catWifiFlock = rule(
        "cat-wifi-flock", ADDED_GROUP_FLOCK_SYSTEM_SSID, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Flock",
        nameHas("Flock", RadioKind.WIFI),
    )
    /**
     * "MDB" is three letters, so any Wi-Fi name containing them in that case hits.
     */
    val catWifiFlockMdb = rule(
        "cat-wifi-flock-mdb", ADDED_GROUP_FS_EXTRA_CAMERAS, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Flock MDB",
        nameHas("MDB", RadioKind.WIFI),
    )
    val catWifiFlockRaptor = rule(
        "cat-wifi-flock-raptor", ADDED_GROUP_FS_EXTRA_CAMERAS, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Flock Raptor",
        nameHas("Raptor", RadioKind.WIFI),
    )
    /**
     * A plain word like "Cruiser" as a substring reaches well past one product's SSIDs.
     */
    val catWifiAxonCruiser = rule(
        "cat-wifi-axon-cruiser", ADDED_GROUP_FS_EXTRA_CAMERAS, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Axon Cruiser",
        nameHas("Cruiser", RadioKind.WIFI),
    )
    val catWifiTaserCam = rule(
        "cat-wifi-taser-cam", ADDED_GROUP_FS_EXTRA_CAMERAS, Category.WIFI, Confidence.MEDIUM, "Wi-Fi Taser Cam",
        nameHas("Taser", RadioKind.WIFI),
    )
    val catWifiUlbp = rule(
        "cat-wifi-ulbp", ADDED_GROUP_FS_EXTRA_CAMERAS, Category.WIFI, Confidence.MEDIUM, "Wi-Fi ULBP",
        nameHas("ULBP", RadioKind.WIFI),
    )
    /**
     * The next three inference and password entries have no matches and each sits in its own
     * group.
     */
    val inferLfrCompanyId = rule(
        "infer-lfr-company-id", ADDED_GROUP_FLOCK_APP_COMPANY_ID, Category.BLE, Confidence.MEDIUM, "LFR Company Id",
    )
    val exFlockMacMatchPassword = rule(
        "ex-flock-mac-match-password", ADDED_GROUP_FLOCK_PASSWORD,
        Category.WIFI, Confidence.MEDIUM, "Flock Mac Match Password",
    )
    val inferAircaptureDirect = rule(
        "infer-aircapture-direct", ADDED_GROUP_AIRCAPTURE, Category.WIFI, Confidence.MEDIUM, "Aircapture Direct",
    )
    /**
     * appearance pins the radio to BLE; the code is kept as a four-digit hex string, so "0940" is
     * 2368 in decimal if read as a number.
     */
    val bleBluetoothSigHeadphones = rule(
        "ble-bluetooth-sig-headphones", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.HIGH, "Bluetooth SIG Headphones",
        appearance("0940"),
    )
    val bleBluetoothSigHearingAid = rule(
        "ble-bluetooth-sig-hearing-aid", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.HIGH, "Bluetooth SIG Hearing Aid",
        appearance("0A40"),
    )
    val bleBluetoothSigSpeakers = rule(
        "ble-bluetooth-sig-speakers", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.HIGH, "Bluetooth SIG Speakers",
        appearance("0840"),
    )
    /**
     * "0200" as hex is 512, the lowest of the five appearance codes in this group.
     */
    val bleBluetoothSigFaTags = rule(
        "ble-bluetooth-sig-fa-tags", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.HIGH, "Bluetooth SIG FA Tags",
        appearance("0200"),
    )
    val bleBluetoothSigIpod = rule(
        "ble-bluetooth-sig-ipod", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.HIGH, "Bluetooth SIG iPod",
        appearance("0280"),
    )
    /**
     * The only entry in the SIG group without an appearance code, and the only one not at HIGH.
     */
    val bleBluetoothSigTotal = rule(
        "ble-bluetooth-sig-total", ADDED_GROUP_BLUETOOTH_SIG_DIRECTORY,
        Category.BLE, Confidence.MEDIUM, "Bluetooth SIG Total",
    )
    /**
     * Last catalog entry; it is also the last item of rules, which keeps group order.
     */
    val bleWdInformacionesSensr = rule(
        "ble-wd-informaciones-sensr", ADDED_GROUP_WD_INFORMACIONES,
        Category.BLE, Confidence.MEDIUM, "Wd Informaciones Sensr",
    )

    /** Every detection, in group order; ble-sectag stands in two groups. */
    val rules: List<DetectionRule> = listOf(
        possibleAxonOui, ouiFlockFalconsOui, ouiMotorolaOui, ouiMotorolaOiGigastream, catDroneInfixSfsos,
        catDroneNameSkyfende, catGunshotSsidHikegg, bleSecTag, bleSentinelPnt, bleSignalHunter,
        bleGenericBleSurveillance, bleAxonIpBearing, bleBoltScoutLegacy, bleBoltScoutWinrt,
        bleMotorolaSolutionsOdm, bleGenericHrtm, bleHrtmHalo, bleGantom, ouiGantomWifi, bleAstmRidF3411,
        bleAppleRidProd, bleCrossfireMultiplayer, bleBrilliantLabs, catEvenRealitiesG1,
        catEvenRealitiesG1Name, bleAshleyFurniture, wifiAshleyMesh, fleetWyze, fleetHikvisionIpc,
        fleetHikvisionIpcWifi, fleetHikmicroOptics, fleetBlackvue, fleet70mai, fleetPulsarOptics,
        fleetMothershipManual, bleSpintire, fleetPorkchopOverride, bleCodSurvelr, fleetCodCc, fleetCodScWifi,
        fleetCodCcWifi, fleetCopWifiInsight, fleetCopWifiPs, fleetCopWifiCarCam, fleetCopWifiSentry,
        fleetCopWifiBroadcast, catDjiSsidDjiController, bleFlockDt, bleStanleyPairedEverseries,
        bleStanleyUnpaired, wifiStanleyTagApOta, bleTeslaPassVehOpen, bleTeslaPassVehClosed,
        bleTeslaPassVehWide, bleTeslaStarRaw, bleTeslaSetupElo, bleJapanJammer, requestStalkerToolkit,
        possibleDroneWifi, possibleBorderDroneWifi, possibleApdDroneFpv, possibleRavenWifi, possibleAlprWifi,
        possibleStEngineeringJam, bleSectag, inferFrontierCamera, possibleDashCamAp, envDjiOsmoWifi,
        possibleCarUtilityHotspot, bleTacticglowPirate, bleLmrGeneric, possibleSkypatrol, usbFlickzar,
        bleFlickzarRc, usbCctDispatch, bleDroneseekerRidr, usbDroneseekerAirtags, possibleSkykrakeAp,
        usbCellhackImsi, usbGsmtapCellScanner, bleFalkonSdr, envFpvWifi, envAccessorySafetyDroneWifi,
        payloadHtmV1Wifi, payloadHtmV1Ble, ouiDjiExt0cfc7c, ouiDjiExt586035, manufSkydioDrone, manufXagDrone,
        manufHooveringDrone, manufDfrProSlot, inferFlockBssidTplink, inferFlockBssidMicrochip,
        inferFlockBssidSilabs, inferFlockBssidTcl, inferFlockBssidExtSilabs, inferLfrProBssid,
        catTileNameTile, catChipoloNameChipolo, catMetaRayBanName, catOakleyMetaName, catDeflockName,
        catAirpodNameAirpod, catGalaxyBudsName, catFireStickNameFireStick, catNestNameNest,
        bleWearableAudioConn, bleOemTrackerMfg, bleIbeaconRifled, bleAsterixPrefix, bleLegacyBleRig,
        bleFindMyOffline, catBleGenericAirtupu, inferFindHubTag, catFlockNameFlock, catBleLooseName2,
        catBleLooseName, catWifiPendant, catWifiFalcon, catWifiSparrow, catWifiRaven, catWifiFlock,
        catWifiFlockMdb, catWifiFlockRaptor, catWifiAxonCruiser, catWifiTaserCam, catWifiUlbp,
        inferLfrCompanyId, exFlockMacMatchPassword, inferAircaptureDirect, bleBluetoothSigHeadphones,
        bleBluetoothSigHearingAid, bleBluetoothSigSpeakers, bleBluetoothSigFaTags, bleBluetoothSigIpod,
        bleBluetoothSigTotal, bleWdInformacionesSensr,
    )

    /**
     * notes and trust are never passed, so every catalog entry gets an empty note and
     * LocalBeatTrust.SAFE; the vararg becomes a list, empty when no matches are given.
     */
    private fun rule(
        id: String,
        group: String,
        category: Category,
        confidence: Confidence,
        name: String,
        vararg matches: MatchRule,
    ) = DetectionRule(
        id = id, category = category, confidence = confidence, displayName = name, ruleGroup = group,
        matches = matches.toList(),
    )

    /**
     * radio defaults to null, so nameHas("X") leaves the radio unset and nameHas("X",
     * RadioKind.WIFI) ties the match to Wi-Fi.
     */
    private fun nameHas(text: String, radio: RadioKind? = null) = MatchRule(RuleKind.NAME_CONTAINS, text, radio = radio)

    /**
     * No radio is passed, so OUI matches keep MatchRule's own default radio.
     */
    private fun oui(prefix: String) = MatchRule(RuleKind.OUI, prefix)

    /**
     * The radio is always BLE here, so every appearance rule is bound to BLE whatever a caller
     * might want.
     */
    private fun appearance(code: String) = MatchRule(RuleKind.APPEARANCE, code, radio = RadioKind.BLE)
}
