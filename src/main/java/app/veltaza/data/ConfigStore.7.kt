/*
 * Brings a stored fleet list up to the current stock catalog, one function per catalog step. Each
 * step looks up its newly added fleet ids in the stock map, appends the ones not already stored,
 * and re-sorts by case-insensitive name only when something was appended. Later steps also refresh
 * the notes or rules of built-in fleets, but only where the stored value still equals what an
 * earlier release shipped, so user edits survive. The v138 step also extends the watchlist with
 * default targets.
 */
package app.veltaza.data

import app.veltaza.domain.DefaultCatalog
import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.WatchTarget
import java.util.Locale

/**
 * Ids of the stock fleets introduced in each step; an id with no entry in the stock map is skipped
 * by its migration.
 */
private lateinit var ADDED_IN_V137: List<String>
private lateinit var ADDED_IN_V138: List<String>
// Notes shipped before v140, keyed by fleet id.
private lateinit var NOTES_BEFORE_V140: Map<String, String>
private lateinit var ADDED_IN_V140: List<String>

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

private lateinit var ADDED_IN_V141: List<String>

/** Appends the v141 stock fleets that are absent; existing fleets are left as they are. */
fun catalog141Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val present = fleets.map { it.id }.toSet()
    val missing = ADDED_IN_V141.mapNotNull(stock::get).filterNot { it.id in present }
    return if (missing.isEmpty()) fleets
    else (fleets + missing).sortedBy { it.name.lowercase(Locale.ROOT) }
}

private lateinit var ADDED_IN_V143: List<String>
// Notes shipped before v143, keyed by fleet id; a built-in fleet still
// carrying them gets the current stock notes.
private lateinit var NOTES_BEFORE_V143: Map<String, String>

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

private lateinit var ADDED_IN_V144: List<String>
// Notes shipped before v144, keyed by fleet id.
private lateinit var NOTES_BEFORE_V144: Map<String, String>

// Rules of the shipped tile and sidewalk fleets before v144. A stored fleet
// still carrying them gets the current stock rules; anything else is a user
// customization, left alone.
private lateinit var TILE_RULES_BEFORE_V144: List<MatchRule>

private lateinit var SIDEWALK_RULES_BEFORE_V144: List<MatchRule>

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
