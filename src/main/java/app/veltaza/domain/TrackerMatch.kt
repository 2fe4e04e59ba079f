package app.veltaza.domain

import java.util.Locale

/**
 * Which kind of tracker a radio is, read from the signatures it matched: their ids, and their
 * names as the user's catalog spells them.
 */
object TrackerMatch {
    /** A tracker kind; [FINDER] is an item-finder tag that keeps its address while separated. */
    enum class Kind { FINDER }

    /** The stock finder-tag signatures. */
    private val FINDER_IDS = setOf(
        "fleet-airtag", "fleet-smarttag", "fleet-smarttag-ut", "fleet-tile", "fleet-tile-premium",
        "fleet-chipolo", "fleet-find-hub", "fleet-itag",
    )

    /** Words in a signature name that mark a finder tag, for signatures the user made. */
    private val FINDER_WORDS = Regex("\\b(airtag|smarttag|find my|find hub|chipolo|tile)\\b")

    /**
     * The tracker kind of [device], or null for a radio that matched no tracker signature.
     * [names] maps signature ids to their names.
     */
    fun kind(device: Sighting, names: Map<String, String>): Kind? {
        if (device.kind != RadioKind.BLE) return null
        val finder = device.fleetIds.any { id ->
            id in FINDER_IDS || names[id]?.lowercase(Locale.ROOT)?.let(FINDER_WORDS::containsMatchIn) == true
        }
        return if (finder) Kind.FINDER else null
    }
}
