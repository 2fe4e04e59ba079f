/*
 * Upgrades a saved fleet list, and sometimes the watchlist, to newer catalog contents, with one
 * function per catalog number. Each function takes the user's fleets and a stock map from fleet id
 * to shipped Fleet. It appends the stock fleets whose ids are in that function's ADDED_IN list but
 * missing from the user's list, then re-sorts by lowercased name. Some functions also swap old
 * shipped note text for the stock text, and two also add default watch targets for the fleets they
 * merge.
 */
package app.veltaza.data

import app.veltaza.domain.DefaultCatalog
import app.veltaza.domain.Fleet
import app.veltaza.domain.WatchTarget

/**
 * Ids of stock fleets that the matching function merges. Each list must be assigned before its
 * function runs, since reading an unassigned lateinit throws.
 */
private lateinit var ADDED_IN_V128: List<String>
private lateinit var ADDED_IN_V129: List<String>
private lateinit var ADDED_IN_V130: List<String>
private lateinit var ADDED_IN_V131: List<String>
private lateinit var ADDED_IN_V132: List<String>
private lateinit var ADDED_IN_V134: List<String>
private lateinit var ADDED_IN_V135: List<String>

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
