/*
 * Catalog migrations, one per version step, merge newer built-in fleets from the stock catalog
 * into a saved fleet list. Each looks up the ids in its ADDED_IN list in stock, keeps those the
 * saved list lacks, and re-sorts by lowercased name. Some steps then replace a built-in's notes
 * with the stock notes, but only when the saved notes exactly equal an older default text, so
 * notes the user edited stay. Repeating a step adds nothing twice, since present ids are filtered
 * out and refreshed notes no longer match the old text.
 */
package app.veltaza.data

import app.veltaza.domain.DefaultCatalog
import app.veltaza.domain.Fleet
import app.veltaza.domain.WatchTarget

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
                w.copy(fleetName = stock.getValue("fleet-brilliant-frame").name)
            w.fleetId == "fleet-even-g1" && w.label == "Even G1" ->
                w.copy(fleetName = stock.getValue("fleet-even-g1").name)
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
