/*
 * Upgrades a stored fleet catalog against a stock catalog, one function per step. Each step takes
 * the current list plus a stock fleet or a map keyed by fleet id, and returns new values without
 * changing its inputs. Steps either add stock fleets the user lacks and re-sort, or copy stock
 * notes, rules or decode data into built-in fleets. Text is usually replaced only while it still
 * equals an exact earlier string, so user edits survive. Fleets whose builtIn flag is false always
 * pass through unchanged.
 */
package app.veltaza.data

import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.domain.WatchTarget

/**
 * Ids that catalog152Migrate looks up in the stock map. An id absent from stock is skipped rather
 * than failing.
 */
private val ADDED_IN_V152 = listOf(
    "fleet-navman",
    "fleet-samsara",
    "fleet-blackline-safety",
    "fleet-airtag",
)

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

private val ADDED_IN_V153 = listOf(
    "fleet-emnify-iot",
    "fleet-honda-car",
)

private val ADDED_IN_V154 = listOf(
    "fleet-telit-cinterion",
    "fleet-rockwell-prosoft",
)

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
