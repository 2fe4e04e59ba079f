/*
 * Brings a stored fleet catalog up to date with the stock catalog, one numbered step at a time.
 * Each migrate function walks the stored fleets and returns a new list in the same order. In that
 * list, only a built-in row with a known id changes, and only while its field still equals the
 * exact text or rules it held before that step. Rows the user edited pass through as they are. The
 * pending functions change nothing and only report whether a step still has work to do. The stock
 * map is keyed by fleet id, and a step that finds no stock entry for its row leaves that row
 * alone.
 */
package app.veltaza.data

import app.veltaza.domain.Fleet
import app.veltaza.domain.RuleKind
import app.veltaza.domain.WatchTarget

/**
 * Three fleet ids kept as one list; lookups against it are exact string matches.
 */
val ADDED_IN_V100: List<String> = listOf("fleet-elrs", "fleet-xiaomi-mihome", "fleet-ezviz")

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
