/*
 * Upgrades a user's saved fleet list by repairing bundled rows and adding catalog rows the list
 * lacks. Each function takes the current list plus a stock map keyed by id, and returns a new list
 * without mutating either input. Text repairs touch only built-in rows whose notes or name still
 * exactly match a given string, so anything the user edited stays. New rows come from the
 * ADDED_IN_V* id lists and are copied from stock only when no row with that id exists yet. A
 * caller can chain the functions, feeding each one's result into the next.
 */
package app.veltaza.data

import app.veltaza.domain.Fleet
import java.util.Locale

/**
 * Ids are resolved against the stock map, and an id with no stock entry is silently skipped by
 * mapNotNull rather than failing.
 */
private val ADDED_IN_V120 =
    listOf(
        "fleet-tandem-insulin",
        "fleet-ooma-telo",
        "fleet-kasa-camera-prov",
        "fleet-wyze",
        "fleet-vizio-tv-prov",
        "fleet-smarttag-ut",
        "fleet-stir-icecube",
        "fleet-xiaomi-scale",
    )

private val ADDED_IN_V121 =
    listOf(
        "fleet-axon",
        "fleet-qardio",
        "fleet-fitbit",
        "fleet-rocky-patel",
        "fleet-ttlock",
        "fleet-eufy",
        "fleet-rabbir",
        "fleet-wattbox",
        "fleet-wq-scooter",
        "fleet-stim-other",
        "fleet-bearice-response",
        "fleet-medos-custom",
        "fleet-bambu",
        "fleet-hikvision",
        "fleet-microchip",
        "fleet-skimlinks",
        "fleet-opple",
        "fleet-tecno",
        "fleet-farlight",
        "fleet-samsung-tv",
        "fleet-linktap",
        "fleet-oxygen",
        "fleet-neato",
        "fleet-franklin",
        "fleet-vizio",
    )

private val ADDED_IN_V123 = listOf("fleet-wintec-lintec", "fleet-kobu")

private val ADDED_IN_V124 = listOf("fleet-sp2", "fleet-jjg", "fleet-aoyue")

private val ADDED_IN_V125 = listOf("fleet-jbl", "fleet-infinitylab")

private val ADDED_IN_V126 = listOf("fleet-epson")

private val ADDED_IN_V127 =
    listOf(
        "fleet-garmin",
        "fleet-dexcom",
        "fleet-calix",
        "fleet-honeywell-home",
        "fleet-victron",
        "fleet-motive",
        "fleet-ford",
        "fleet-samsung-appliance",
        "fleet-lg-appliance",
    )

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
