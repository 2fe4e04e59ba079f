/*
 * Builds the stock signature rows as plain data: fleets() assembles one Fleet per row through the
 * private fleet() helper, and each row's match rules come from small factories that fix the
 * RuleKind and, for most of them, the radio, so a row only lists its ids, prefixes and name
 * patterns. defaultWatchlist() calls fleets() again and keeps the rows whose kind is in
 * WATCHED_CLASSES, so the watchlist follows whatever kind each row carries. Nothing here holds
 * mutable state. Each call constructs new lists, Fleet objects and MatchRule objects, so results
 * from separate calls share no instances.
 */
package app.veltaza.domain

/**
 * The built-in catalog: the stock signatures a fresh install starts with, and the default
 * watchlist. Rules use public protocol facts (Bluetooth company ids, 16-bit service UUIDs, Wi-Fi
 * vendor IE OUIs) and the names and address prefixes the signatures' notes describe. The catalog
 * steps in ConfigStore bring a stored catalog up to these rows by id; an id a step names that is
 * not here is skipped.
 */
object DefaultCatalog {
    /**
     * Bluetooth company id shared by every Apple-framed row. Those rows tell Apple frames apart
     * only by the data prefix passed to mfgData: "10" for Apple devices, "07" for AirPods or
     * Beats, "12" for Find My tags, "0215" for iBeacon and "06" for HomeKit. Changing this
     * constant moves all five rows at once. The notes text of those rows spells out 0x004C, so a
     * change here would leave the notes out of step.
     */
    private const val APPLE = 0x004C
    /**
     * Amazon's company id, used by two rows: fleet-amazon matches on it alone, and fleet-sidewalk
     * lists it next to the FE03 service rule. Keeping a single constant means both rows always
     * name the same id. Editing only one of those calls to a literal would let the two rows drift
     * apart.
     */
    private const val AMAZON = 0x0171

    /** A fresh copy of every stock signature. */
    fun fleets(): List<Fleet> = listOf(
        // Apple and item finders
        fleet(
            "fleet-apple-device", "Apple device", SignatureClass.PHONE,
            "iPhone, iPad, Mac, or Watch. Apple's Nearby Info frame (company id 0x004C, type 10).",
            mfgData(APPLE, "10"),
        ),
        fleet(
            "fleet-apple-audio", "AirPods or Beats", SignatureClass.AUDIO,
            "AirPods or Beats headphones. Apple's proximity-pairing frame (company id 0x004C, type 07).",
            mfgData(APPLE, "07"),
        ),
        fleet(
            "fleet-airtag", "Find My tag", SignatureClass.FINDER,
            "AirTag or another Find My network tag away from its owner: Apple's offline-finding frame " +
                "(type 12), or the Find My accessory service FD44 while unpaired. Addresses rotate. " +
                "Pattern match, not that bag.",
            mfgData(APPLE, "12"), service("FD44"),
            attention = "A Find My tag that keeps up with you can be a tracker. Pattern match, not proof. " +
                "Check your bag and car.",
        ),
        fleet(
            "fleet-find-hub", "Find Hub tag", SignatureClass.FINDER,
            "Google Find Hub network tag (Chipolo, Pebblebee, moto tag, and other partners). Frame 40 is " +
                "near its owner, frame 41 separated; a separated tag can keep one address about a day. " +
                "Pattern match, not that bag.",
            serviceData("FEAA", "40"), serviceData("FEAA", "41"),
            decode = FleetDecode(
                source = DecodeSource.SERVICE_DATA,
                serviceUuid = "FEAA",
                fields = listOf(DecodeField("frame", "Frame", offset = 0)),
            ),
        ),
        fleet(
            "fleet-smarttag", "Samsung SmartTag", SignatureClass.FINDER,
            "Samsung SmartTag, SmartTag+, or SmartTag2 item finder (service data FD5A). Addresses often rotate.",
            serviceData("FD5A"),
        ),
        fleet(
            "fleet-tile", "Tile", SignatureClass.FINDER,
            "Tile tracker: a Tile name or Tile's service UUIDs FEED and FEEC.",
            nameHas("Tile", RadioKind.BLE), service("FEED"), service("FEEC"),
        ),
        fleet(
            "fleet-ibeacon", "iBeacon", SignatureClass.BEACON,
            "Generic proximity beacon in Apple's iBeacon layout (02 15). Stores, baskets, TVs, and cars all " +
                "send it. Mute in a dense mall.",
            mfgData(APPLE, "0215"),
        ),
        fleet(
            "fleet-estimote", "Estimote beacon", SignatureClass.BEACON,
            "Estimote location beacon or sticker (service FE9A) in a store or venue. Decoded fields can show " +
                "Nearable vs telemetry frames.",
            service("FE9A"),
        ),
        fleet(
            "fleet-kontakt", "Kontakt.io beacon", SignatureClass.BEACON,
            "Kontakt.io store or venue beacon: its company id or a Kontakt name. Decoded fields can show " +
                "battery, TX, and whether it is moving.",
            company(0x01FD), bleName("Kontakt*"),
        ),

        // Drones and radio links
        fleet(
            "fleet-remote-id", "Drone Remote ID", SignatureClass.DRONE,
            "In-flight drone digital license plate: ASTM / FAA Remote ID (service data FFFA, or the FA:0B:BC " +
                "vendor IE on Wi-Fi) or the French Direct Remote ID vendor IE. Decoded fields can show ID, " +
                "position, heading, and operator location. Pattern match, not a tail number. Wi-Fi Remote " +
                "ID often misses on stock Android.",
            serviceData("FFFA"), vendorIe("FA:0B:BC"), vendorIe("6A:5C:35"),
        ),
        fleet(
            "fleet-dji", "DJI", SignatureClass.DRONE,
            "DJI aircraft, controller, or setup Wi-Fi. Osmo cameras are the Osmo row, Power2000 stations the " +
                "DJI Power row, and the in-flight license plate the Remote ID row.",
            company(0x08AA), oui("60:60:1F"),
        ),
        fleet(
            "fleet-osmo", "DJI Osmo", SignatureClass.CAMERA,
            "DJI Osmo handheld or action camera (Action, Pocket, 360, Nano) by its Osmo name. Not a flying " +
                "DJI aircraft.",
            nameHas("Osmo"),
        ),
        fleet(
            "fleet-elrs", "ExpressLRS", SignatureClass.DRONE,
            "ExpressLRS radio-control link on a drone or RC plane. The Wi-Fi name starts with ExpressLRS " +
                "while a module is in update mode.",
            wifiName("ExpressLRS*"),
        ),

        // Glasses and headsets
        fleet(
            "fleet-meta-glasses", "Meta glasses", SignatureClass.GLASSES,
            "Ray-Ban Meta, Oakley Meta, or Meta Display smart glasses. A Quest headset is the Meta Quest row.",
            company(0x01AB), nameHas("Ray-Ban", RadioKind.BLE),
            attention = "Meta glasses have a camera. Not proof someone is recording. Look with your eyes.",
        ),
        fleet(
            "fleet-meta-quest", "Meta Quest", SignatureClass.WEARABLE,
            "Meta Quest VR headset by its Quest name.",
            bleName("*Quest*"),
        ),
        fleet(
            "fleet-brilliant-frame", "Brilliant Labs Frame", SignatureClass.GLASSES,
            "Brilliant Labs Frame AR glasses: the Frame service 7A230001 or a name that starts with Frame.",
            service("7A230001-5475-A6A4-654C-576174636800"), bleName("Frame*"),
            attention = "Brilliant Labs Frame glasses have a camera. Not proof someone is recording. A miss " +
                "is not a clean bill (off, or a different brand). Look with your eyes.",
        ),
        fleet(
            "fleet-even-g1", "Even Realities G1", SignatureClass.GLASSES,
            "Even Realities G1 glasses: the Even Realities company id or a name that starts with Even G1. " +
                "Nordic UART is too common to use as a rule.",
            company(0x10F9), bleName("Even G1*"),
            attention = "Even Realities G1 glasses. Not proof of recording. A miss is not a clean bill (off, " +
                "renamed, or paired and quiet). Look with your eyes.",
        ),

        // Cameras and surveillance
        fleet(
            "fleet-flock-cameras", "Flock Safety camera", SignatureClass.SURVEILLANCE,
            "Flock Safety license-plate camera: its radio's address prefix or a Flock- Wi-Fi name.",
            oui("58:8E:81"), wifiName("Flock-*"),
            attention = "License-plate reader camera. Pattern match, not proof a camera is here. Look with " +
                "your eyes.",
        ),
        fleet(
            "fleet-fs-ext-battery", "Flock Safety battery", SignatureClass.SURVEILLANCE,
            "External battery pack of a Flock Safety camera by its Bluetooth name.",
            bleName("FS Ext Battery*"),
            attention = "Power pack of a license-plate reader camera. Pattern match. Look with your eyes.",
        ),
        fleet(
            "fleet-hikvision", "Hikvision camera", SignatureClass.CAMERA,
            "Hikvision camera by name. Common on commercial CCTV and some public poles.",
            nameHas("HIKVISION"),
            attention = "Hikvision camera. Name-only, pattern match, not that camera. Look with your eyes.",
        ),
        fleet(
            "fleet-wyze", "Wyze camera", SignatureClass.CAMERA,
            "Wyze home camera by name. Very common consumer gear, not a roadside pole.",
            nameHas("Wyze"),
        ),
        fleet(
            "fleet-ezviz", "EZVIZ camera", SignatureClass.CAMERA,
            "EZVIZ home camera by its EZVIZ_ setup Wi-Fi name.",
            wifiName("EZVIZ_*"),
        ),
        fleet(
            "fleet-gopro", "GoPro", SignatureClass.CAMERA,
            "GoPro action camera: the GoPro service FEA6 or a GoPro name. A Polar strap that also advertises " +
                "a GoPro heart-rate service stays on Polar.",
            service("FEA6"), bleName("GoPro*"),
            decode = FleetDecode(
                source = DecodeSource.COMPANY,
                companyId = 0x02F2,
                fields = listOf(DecodeField("state", "State", offset = 0)),
            ),
        ),
        fleet(
            "fleet-porkchop", "Porkchop", SignatureClass.HACKING,
            "Porkchop Wi-Fi hacking gadget: a name with PORKCHOP, or beacons carrying its 50:52:4B vendor IE.",
            nameHas("PORKCHOP"), vendorIe("50:52:4B"),
        ),

        // Phones, home, and wearables
        fleet(
            "fleet-exposure-notification", "Exposure Notification", SignatureClass.PHONE,
            "A phone sending Exposure Notification beacons (service FD6F). The keys rotate.",
            service("FD6F"),
        ),
        fleet(
            "fleet-homekit", "HomeKit accessory", SignatureClass.HOME,
            "Apple HomeKit accessory advertising over Bluetooth (company id 0x004C, type 06). Decoded fields " +
                "can show whether it is paired.",
            mfgData(APPLE, "06"),
        ),
        fleet(
            "fleet-matter", "Matter device", SignatureClass.HOME,
            "Matter smart-home device waiting to be commissioned (service data FFF6).",
            serviceData("FFF6"),
        ),
        fleet(
            "fleet-bthome", "BTHome sensor", SignatureClass.HOME,
            "BTHome sensor (service data FCD2). Decoded fields can show its readings.",
            serviceData("FCD2"),
        ),
        fleet(
            "fleet-xiaomi-mihome", "Xiaomi Mi Home", SignatureClass.HOME,
            "Xiaomi Mi Home sensor or gadget (MiBeacon service data FE95).",
            serviceData("FE95"),
        ),
        fleet(
            "fleet-amazon", "Amazon Echo / Fire", SignatureClass.HOME,
            "Amazon Echo, Fire, or Kindle when it advertises (company id 0x0171). Not every AmazonBasics " +
                "gadget. A Sidewalk frame (service FE03) is the Sidewalk row.",
            company(AMAZON),
        ),
        fleet(
            "fleet-sidewalk", "Amazon Sidewalk", SignatureClass.MESH,
            "Amazon Sidewalk bridge or device: the Sidewalk service FE03 with Amazon's company id.",
            service("FE03", RadioKind.BLE), company(AMAZON),
        ),
        fleet(
            "fleet-tuya", "Tuya", SignatureClass.HOME,
            "Tuya plug, light, camera, or sensor (Tuya's service FD50). Dense in some apartments. Decoded " +
                "fields can show whether it is bound.",
            service("FD50"),
        ),
        fleet(
            "fleet-govee", "Govee", SignatureClass.HOME,
            "Govee light or hygrometer. Lights usually only send a name; a hygrometer (a name that starts " +
                "with GVH or GV5111) can decode temp / humidity / battery below.",
            nameHas("Govee", RadioKind.BLE), bleName("GVH*"), bleName("GV5111*"),
        ),
        fleet(
            "fleet-levoit", "Levoit", SignatureClass.HOME,
            "Levoit air purifier or humidifier: a name that starts with LAP-, Core300, Core200, or LUH-. " +
                "Espressif's company id is shared, so this row uses the name.",
            bleName("LAP-*"), bleName("Core300*"), bleName("Core200*"), bleName("LUH-*"),
        ),
        fleet(
            "fleet-elk-led", "ELK light strip", SignatureClass.HOME,
            "ELK RGB light-strip controller: a name that starts with ELK-BLEDO. Its services are shared and " +
                "its manufacturer field is no company id, so this row uses the name. MELK lamps stay on MELK.",
            bleName("ELK-BLEDO*"),
        ),
        fleet(
            "fleet-gli-open", "Open sign", SignatureClass.SIGNAGE,
            "Open LED sign: a name that starts with GLI1050. Its Nordic UART service is shared, so this row " +
                "uses the name.",
            bleName("GLI1050*"),
        ),
        fleet(
            "fleet-grundfos", "Grundfos pump", SignatureClass.HOME,
            "Grundfos circulator pump: a Bluetooth name that starts with ALPHA HWR.",
            bleName("ALPHA HWR*"),
        ),
        fleet(
            "fleet-hatch", "Hatch", SignatureClass.HOME,
            "Hatch sound machine or sunrise alarm by its Hatch name.",
            nameHas("Hatch", RadioKind.BLE),
        ),
        fleet(
            "fleet-honeywell-home", "Honeywell Home thermostat", SignatureClass.THERMOSTAT,
            "Honeywell Home / Lyric / Resideo thermostat, including the Amazon Smart Thermostat, by name. " +
                "Not Honeywell industrial or smoke gear; T9/T10 room sensors are 900 MHz, not Bluetooth.",
            nameHas("Honeywell"), nameHas("Lyric"), nameHas("Resideo"),
        ),
        fleet(
            "fleet-samsung-appliance", "Samsung appliance", SignatureClass.HOME,
            "Samsung Family Hub fridge, range, or oven: a Bluetooth name that starts with [oven] or Samsung " +
                "Range. Not a SmartTag.",
            nameHas("[oven]", RadioKind.BLE), bleName("Samsung Range*"),
        ),
        fleet(
            "fleet-samsung-tv", "Samsung TV", SignatureClass.HOME,
            "Samsung TV, soundbar, or Smart Monitor from its setup name: [TV], [AV], or [Monitor] Samsung, " +
                "or QLED, The Frame, Crystal UHD, CU7000, CU8000, Business TV, Hotel TV, or Smart Monitor. " +
                "Phones, watches, and buds share Samsung's company id, so this row uses the name.",
            nameHas("[TV]"), nameHas("[AV]"), nameHas("[Monitor] Samsung"), nameHas("QLED"), nameHas("The Frame"),
            nameHas("Crystal UHD"), nameHas("CU7000"), nameHas("CU8000"), nameHas("Business TV"),
            nameHas("Hotel TV"), nameHas("Smart Monitor"),
        ),
        fleet(
            "fleet-lg-appliance", "LG appliance", SignatureClass.HOME,
            "LG oven, microwave, fridge, washer, air conditioner, soundbar, or speaker from its setup name " +
                "(LG S70TR, LG SH4, LG SPM2, LG CK43, LG CK99, LG CKM4, LG CL98). LG's company id is shared, " +
                "so this row uses the name. webOS TVs stay on LG webOS TV.",
            bleName("LG S70TR*"), bleName("LG SH4*"), bleName("LG SPM2*"), bleName("LG CK43*"),
            bleName("LG CK99*"), bleName("LG CKM4*"), bleName("LG CL98*"),
        ),
        fleet(
            "fleet-vizio", "Vizio TV", SignatureClass.HOME,
            "Vizio TV or the Vizio app by its VIZIO name.",
            nameHas("VIZIO"),
        ),
        fleet(
            "fleet-epson", "Epson printer", SignatureClass.HOME,
            "Epson EcoTank, Expression, or WorkForce printer: a Wi-Fi Direct name with EPSON-EP-, or an " +
                "Expression Bluetooth name that starts with XP- and ends with Series.",
            nameHas("EPSON-EP-", RadioKind.WIFI), bleName("XP-*Series"),
        ),
        fleet(
            "fleet-hp", "HP printer", SignatureClass.HOME,
            "HP home or office printer (ENVY, HP-Print). Office noise. Not HPE Aruba campus Wi-Fi.",
            nameHas("HP-Print"), nameHas("ENVY"),
        ),
        fleet(
            "fleet-brother", "Brother printer", SignatureClass.HOME,
            "Brother printer: a Wi-Fi name of DIRECT-, two characters, then MFC-.",
            wifiName("DIRECT-??MFC-*"),
        ),
        fleet(
            "fleet-victron", "Victron", SignatureClass.OTHER,
            "Victron solar controller, shunt, or GX monitor, common on an RV or a boat: Victron's company id, " +
                "a Bluetooth name that starts with SmartSolar, SmartShunt, or Cerbo GX, or a Wi-Fi name " +
                "that starts with venus-HQ.",
            company(0x02E1), bleName("SmartSolar*"), bleName("SmartShunt*"), bleName("Cerbo GX*"),
            wifiName("venus-HQ*"),
        ),
        fleet(
            "fleet-ecoflow", "EcoFlow", SignatureClass.OTHER,
            "EcoFlow power station: a Bluetooth name that starts with EF-.",
            bleName("EF-*"),
        ),
        fleet(
            "fleet-dexcom", "Dexcom CGM", SignatureClass.HEALTH,
            "Dexcom continuous glucose monitor (G6 / G7) by its Dexcom or DXCM name. Pattern match, not a patient.",
            bleName("Dexcom*"), bleName("DXCM*"),
        ),
        fleet(
            "fleet-hearing-aid", "Hearing aid", SignatureClass.HEALTH,
            "Hearing aid: the appearance says hearing aid, or it offers the Hearing Access (1854) or ASHA " +
                "(FDF0) service. Pattern match, not a person.",
            MatchRule(RuleKind.APPEARANCE, "0A40", radio = RadioKind.BLE), service("1854"), service("FDF0"),
        ),
        fleet(
            "fleet-fitbit", "Fitbit", SignatureClass.WEARABLE,
            "Fitbit watch or tracker by name. Its advertisements carry identity only, no step counts.",
            nameHas("Fitbit", RadioKind.BLE),
        ),
        fleet(
            "fleet-garmin", "Garmin", SignatureClass.WEARABLE,
            "Garmin watch, bike computer, or inReach messenger (company id 0x0087).",
            company(0x0087),
        ),
        fleet(
            "fleet-meshtastic", "Meshtastic node", SignatureClass.MESH,
            "Meshtastic LoRa mesh node (its service 6ba1b218 or a Meshtastic name). Off-grid text and location " +
                "radios, not cellular.",
            service("6ba1b218-15a8-461f-9fa8-5dcae273eafd"), bleName("Meshtastic*"),
        ),

        // Audio
        fleet(
            "fleet-jlab", "JLab", SignatureClass.AUDIO,
            "JLab earbuds: JLab's company id, or a Bluetooth name with JLab for a model that leaves the id off.",
            company(0x05D6), nameHas("JLab", RadioKind.BLE),
        ),
        fleet(
            "fleet-sony", "Sony", SignatureClass.AUDIO,
            "Sony headphones, TV, or camera (company id 0x012D). A Bravia TV also sends a generic iBeacon for " +
                "Cast; Veltaza keeps it on Sony.",
            company(0x012D),
        ),
        fleet(
            "fleet-skullcandy", "Skullcandy", SignatureClass.AUDIO,
            "Skullcandy speaker or earbuds: a name that starts with Skullcandy or SKDY and a space, or Crusher " +
                "Evo or SMOKIN' BUDS 360-BLE. A Crusher Evo that also advertises a Tile service stays on Tile too.",
            bleName("Skullcandy*"), bleName("SKDY *"), bleName("Crusher Evo"), bleName("SMOKIN' BUDS 360-BLE"),
        ),
        fleet(
            "fleet-dual-iplug", "Dual iPlug", SignatureClass.AUDIO,
            "Dual Electronics car stereo: a Bluetooth name that starts with Dual iPlug.",
            bleName("Dual iPlug*"),
        ),
        fleet(
            "fleet-ion-audio", "ION Audio", SignatureClass.AUDIO,
            "ION Audio speaker: a Bluetooth name that starts with Total PA and a space.",
            bleName("Total PA *"),
        ),

        // Vehicles
        fleet(
            "fleet-bmw", "BMW", SignatureClass.VEHICLE,
            "BMW phone-as-key or in-car hotspot. A factory BMW_ Wi-Fi name is the car, not a dealer showroom.",
            wifiName("BMW_*"),
        ),
        fleet(
            "fleet-mbux", "Mercedes MBUX", SignatureClass.VEHICLE,
            "Mercedes MBUX in-car hotspot, by the factory name the car gives it.",
            wifiName("MBUX*"),
        ),
        fleet(
            "fleet-gm-hotspot", "GM hotspot", SignatureClass.VEHICLE,
            "GM in-car hotspot (Cadillac, GMC, Buick) by name; myChevrolet has its own row. The BSSID is often " +
                "randomized.",
            wifiName("Cadillac*"), wifiName("GMC*"), wifiName("Buick*"),
        ),
        fleet(
            "fleet-nissan", "Nissan / Infiniti", SignatureClass.VEHICLE,
            "Nissan or Infiniti phone-as-key or infotainment, by name.",
            nameHas("NISSAN"), nameHas("INFINITI"),
        ),
        fleet(
            "fleet-ford", "Ford / Lincoln", SignatureClass.VEHICLE,
            "Ford or Lincoln phone-as-key or infotainment, by its Bluetooth name. Not a dealer Wi-Fi name.",
            nameHas("Ford", RadioKind.BLE), nameHas("Lincoln", RadioKind.BLE),
        ),
        fleet(
            "fleet-carlink", "CarPlay adapter", SignatureClass.VEHICLE,
            "Aftermarket CarPlay / Android Auto adapter hotspot (CARLINK-). A head-unit dongle, not the car's " +
                "own modem.",
            wifiName("CARLINK-*"),
        ),
        fleet(
            "fleet-carplay", "CarPlay head unit", SignatureClass.VEHICLE,
            "In-car CarPlay or Alpine head-unit hotspot, by the factory name from the dash. Not an ISP.",
            nameHas("CarPlay", RadioKind.WIFI), nameHas("Alpine", RadioKind.WIFI),
        ),
        fleet(
            "fleet-motive", "Motive", SignatureClass.VEHICLE,
            "Motive (KeepTruckin) electronic logging device or fleet Wi-Fi in a truck. A Bluetooth name that " +
                "starts with AABL or ADBV32 is a Vehicle Gateway serial, seen only while the gateway " +
                "advertises it.",
            bleName("AABL*"), bleName("ADBV32*"), wifiName("Motive*"),
        ),
        fleet(
            "fleet-samsara", "Samsara", SignatureClass.VEHICLE,
            "Samsara fleet tracker or vehicle Wi-Fi, by name. Truck and van telematics, next to Motive.",
            nameHas("Samsara"),
        ),
        fleet(
            "fleet-iosix", "IOSiX ELD", SignatureClass.VEHICLE,
            "IOSiX electronic logging device in a truck: a name that starts with IOSiX ELD.",
            bleName("IOSiX ELD*"),
        ),
        fleet(
            "fleet-wq-scooter", "Scooter dashboard (WQ-87X)", SignatureClass.VEHICLE,
            "Electric scooter dashboard: a Bluetooth name that starts with WQ-87X. Its cycling speed service " +
                "and Espressif address are shared, so this row uses the name.",
            bleName("WQ-87X*"),
        ),
        fleet(
            "fleet-tpms-ble", "Bluetooth tire sensor", SignatureClass.VEHICLE,
            "Aftermarket Bluetooth valve-cap tire sensor: a TPMS name or the FBB0 service. Pattern match, not " +
                "that vehicle.",
            bleName("TPMS*"), service("FBB0"),
        ),

        // Network gear
        fleet(
            "fleet-unifi", "UniFi", SignatureClass.ISP,
            "UniFi / Ubiquiti name on Wi-Fi or Bluetooth, including a U6- or UXG model name. A setup Wi-Fi " +
                "name that starts with UDM Setup, or the Bluetooth name UDM, is a Dream Machine; a Bluetooth " +
                "name that starts with AP-UBWAPM- is a Wave AP Micro. Prefer UniFi AP for BSSID hits. Instant " +
                "cameras stay on UniFi Protect.",
            nameHas("UniFi"), nameHas("U6-"), nameHas("UXG"), wifiName("UDM Setup*"), bleName("UDM"),
            bleName("AP-UBWAPM-*"),
        ),
        fleet(
            "fleet-verizon", "Verizon / Fios", SignatureClass.ISP,
            "Verizon or Fios hotspot or gateway name. Many Fios boxes are Actiontec OEM.",
            wifiName("Verizon*"), wifiName("Fios-*"),
        ),
        fleet(
            "fleet-franklin", "Franklin gateway", SignatureClass.ISP,
            "Franklin 5G / LTE home-internet gateway, often carrier-issued, by name. Guest SSIDs hit too.",
            nameHas("Franklin", RadioKind.WIFI),
        ),
        fleet(
            "fleet-inseego", "Inseego hotspot", SignatureClass.ISP,
            "Inseego 5G / MiFi hotspot by its Inseego or MiFi name.",
            nameHas("Inseego", RadioKind.WIFI), nameHas("MiFi", RadioKind.WIFI),
        ),
        fleet(
            "fleet-calix", "Calix gateway", SignatureClass.ISP,
            "Calix fiber gateway (GigaSpire class) by its Calix or GigaSpire name.",
            nameHas("Calix", RadioKind.WIFI), nameHas("GigaSpire", RadioKind.WIFI),
        ),
        fleet(
            "fleet-linksys", "Linksys / Velop", SignatureClass.MESH,
            "Linksys or Velop home mesh by name. Some Velop units use Belkin boards.",
            nameHas("Linksys", RadioKind.WIFI), nameHas("Velop", RadioKind.WIFI),
        ),
    )

    /**
     * A watch target for each stock signature a person wants to hear about whatever is nearby: item
     * finders, surveillance gear, drones, recording glasses and hacking tools. Labelled with the
     * fleet's name. A fresh install starts with none of them; this is what restoring the defaults,
     * and a catalog step that adds such a signature, put on the watchlist.
     */
    fun defaultWatchlist(): List<WatchTarget> = fleets()
        .filter { it.kind in WATCHED_CLASSES }
        .map { WatchTarget(id = "watch-${it.id}", fleetId = it.id, label = it.name) }

    /**
     * The signature kinds that defaultWatchlist() keeps. Against the rows in fleets() this selects
     * 13 signatures: four FINDER, two SURVEILLANCE, three DRONE, three GLASSES and one HACKING.
     * CAMERA rows such as Hikvision and DJI Osmo stay off, and so does the WEARABLE Meta Quest
     * row. For example, fleet-airtag becomes WatchTarget(id "watch-fleet-airtag", fleetId
     * "fleet-airtag", label "Find My tag"). A new row whose kind is in this set joins the default
     * watchlist with no other change. Changing a row's kind can move it on or off.
     */
    private val WATCHED_CLASSES = setOf(
        SignatureClass.FINDER,
        SignatureClass.SURVEILLANCE,
        SignatureClass.DRONE,
        SignatureClass.GLASSES,
        SignatureClass.HACKING,
    )

    /**
     * Turns one row's arguments into a Fleet with builtIn set to true. No row in fleets() can
     * produce a non-built-in signature. Because rules is a vararg placed before attention and
     * decode, those two can only be passed by name, which is how the Find My, Meta glasses and
     * GoPro rows pass them. The vararg array is turned into a List with toList(). A row with no
     * attention text gets the default, and a row with no decode gets null. The Find Hub row, for
     * example, passes two serviceData rules plus a FleetDecode.
     */
    private fun fleet(
        id: String,
        name: String,
        kind: SignatureClass,
        notes: String,
        vararg rules: MatchRule,
        attention: String = "",
        decode: FleetDecode? = null,
    ) = Fleet(
        id = id, name = name, kind = kind, rules = rules.toList(), notes = notes, attentionNote = attention,
        builtIn = true, decode = decode,
    )

    /**
     * A rule that matches on the Bluetooth manufacturer company id alone. It sets companyId and
     * the BLE radio and carries no data prefix. company(0x0087), for example, is the whole rule
     * set of the Garmin row. Rows that need a specific frame from a company use mfgData instead,
     * since a bare company id here covers every frame that company sends.
     */
    private fun company(id: Int) = MatchRule(RuleKind.MANUFACTURER_ID, companyId = id, radio = RadioKind.BLE)

    /**
     * Like company(), but also carries dataPrefixHex, the opening bytes of the manufacturer
     * payload written as hex with two digits per byte. mfgData(APPLE, "0215") gives companyId
     * 0x004C with the two-byte prefix "0215" that the iBeacon notes describe as 02 15. The radio
     * is fixed to BLE.
     */
    private fun mfgData(id: Int, prefixHex: String) =
        MatchRule(RuleKind.MANUFACTURER_DATA, companyId = id, dataPrefixHex = prefixHex, radio = RadioKind.BLE)

    /**
     * A rule on an advertised service UUID, passed as the rule's value. Rows give either a 16-bit
     * short form such as "FD44" or a full 128-bit UUID such as the Meshtastic and Brilliant Labs
     * ones. Unlike most factories, radio stays null unless the caller supplies one. Only the
     * Sidewalk row passes RadioKind.BLE. The hearing-aid row builds its APPEARANCE rule with the
     * MatchRule constructor directly, since no factory here covers that kind.
     */
    private fun service(uuid: String, radio: RadioKind? = null) = MatchRule(RuleKind.SERVICE_UUID, uuid, radio = radio)

    /**
     * A rule on a service's data payload. The UUID goes in as the value and an optional hex prefix
     * narrows which frames count. The Find Hub row uses serviceData("FEAA", "40") and
     * serviceData("FEAA", "41") to name its two frame types. serviceData("FD5A") leaves the prefix
     * at its default to take any SmartTag payload. The radio is fixed to BLE.
     */
    private fun serviceData(uuid: String, prefixHex: String = "") =
        MatchRule(RuleKind.SERVICE_DATA, uuid, dataPrefixHex = prefixHex, radio = RadioKind.BLE)

    /**
     * A substring rule on the device or network name (NAME_CONTAINS). Radio is left null unless
     * given. Rows pass a radio where the same text would be misleading on the other one:
     * nameHas("EPSON-EP-", RadioKind.WIFI) for a Wi-Fi Direct name, and nameHas("Ford",
     * RadioKind.BLE) to keep the Ford row on Bluetooth names only. Rows without a radio argument,
     * such as the Samsung TV names, are built with radio null.
     */
    private fun nameHas(text: String, radio: RadioKind? = null) = MatchRule(RuleKind.NAME_CONTAINS, text, radio = radio)

    /**
     * A Bluetooth-only name pattern (NAME_GLOB). The rows' own notes read a trailing * as "starts
     * with", so "FS Ext Battery*" means a name beginning with that text. A * in the middle, as in
     * "XP-*Series", fixes both ends. Some patterns have no wildcard at all, such as "UDM" or
     * "Crusher Evo", and so name one whole name.
     */
    private fun bleName(glob: String) = MatchRule(RuleKind.NAME_GLOB, glob, radio = RadioKind.BLE)

    /**
     * The Wi-Fi counterpart of bleName: a NAME_GLOB rule fixed to the WIFI radio. The Brother
     * row's "DIRECT-??MFC-*" uses ? once per character, and its notes read the ?? as two
     * characters between DIRECT- and MFC-. Most other uses end in * to match a name prefix, such
     * as "BMW_*" or "CARLINK-*".
     */
    private fun wifiName(glob: String) = MatchRule(RuleKind.NAME_GLOB, glob, radio = RadioKind.WIFI)

    /**
     * A rule on a radio address prefix, written as three colon-separated octets such as "58:8E:81"
     * for the Flock row or "60:60:1F" for the DJI row. It is the one factory that neither takes
     * nor sets a radio, so radio stays null on every OUI rule built here.
     */
    private fun oui(prefix: String) = MatchRule(RuleKind.OUI, prefix)

    /**
     * A rule on the OUI of a vendor-specific information element in Wi-Fi frames, fixed to the
     * WIFI radio. The Remote ID row lists two of them ("FA:0B:BC" and "6A:5C:35") beside its
     * Bluetooth service-data rule. Porkchop's "50:52:4B" works the same way. This rule kind is not
     * the same as oui(), which matches the address prefix instead.
     */
    private fun vendorIe(oui: String) = MatchRule(RuleKind.VENDOR_IE_OUI, oui, radio = RadioKind.WIFI)
}
