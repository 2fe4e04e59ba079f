package app.veltaza.domain

import java.util.Locale

/**
 * Which slice of the working layer a capture pack should be built from. [ALL] is the unscoped
 * pack, taken when nothing is picked.
 */
data class ExportPick(
    val fleetIds: Set<String> = emptySet(),
    val className: String = "",
) {
    /**
     * A class name of only whitespace counts as blank, so that pick reads as all.
     */
    val isAll: Boolean get() = fleetIds.isEmpty() && className.isBlank()

    /** The pick with stale ids pruned and a class expanded to its fleets; [ALL] when nothing is left. */
    fun resolved(fleets: List<Fleet>): ExportPick = resolve(fleets)

    /**
     * True if a layer entry with [fleetIds] belongs in this slice: any of its ids is in the
     * resolved pick, or the resolved pick is empty.
     */
    fun keeps(fleetIds: Set<String>, fleets: List<Fleet>): Boolean =
        keeps(fleetIds, fleets.associateBy { it.id })

    fun keeps(fleetIds: Set<String>, byId: Map<String, Fleet>): Boolean {
        // Ids that name no fleet in the map are dropped first, so a pick whose ids are all stale
        // keeps every entry.
        val pick = resolve(byId.values.toList())
        if (pick.fleetIds.isEmpty()) return true
        return fleetIds.any { it in pick.fleetIds }
    }

    /** What the sheet tells the user they are sharing. */
    fun label(fleets: List<Fleet>): String {
        val chosen = chosen(fleets)
        if (chosen.isEmpty()) return ""
        if (chosen.size == 1) return chosen.single().name.trim()
        // A class whose every member is picked is that class, not a hand-built list.
        soleClassLabel(chosen, fleets)?.let { return it }
        // Two or three names are listed in full; four or more fall back to the count text.
        if (chosen.size <= 3) return chosen.joinToString(", ") { it.name.trim() }
        return LanguageText.text("live.signatures", mapOf("n" to chosen.size.toString()))
    }

    /** A lowercase slug for the file, or "" when nothing is picked. */
    fun slug(fleets: List<Fleet>): String {
        val chosen = chosen(fleets)
        return when {
            chosen.isEmpty() -> ""
            chosen.size == 1 -> slugOf(chosen.single().name)
            else -> soleClassLabel(chosen, fleets)?.let(::slugOf) ?: slugOf("${chosen.size} signatures")
        }
    }

    /** The picked ids, sorted and comma-separated. */
    fun savedField(): String = fleetIds.sorted().joinToString(",")

    /** Toggle one fleet; the empty pick reads as [ALL]. */
    fun toggle(id: String): ExportPick {
        // The result never carries the class name, so toggling a class pick turns it into a plain
        // id pick.
        if (id.isBlank()) return this
        val next = if (id in fleetIds) fleetIds - id else fleetIds + id
        return if (next.isEmpty()) ALL else ExportPick(next)
    }

    /**
     * Add or drop a whole class, by the fleets shown in it. Adding leaves the rest of the pick
     * alone; dropping only removes the given members.
     */
    fun withMembers(members: Set<String>, add: Boolean): ExportPick {
        if (members.isEmpty()) return this
        val next = if (add) fleetIds + members else fleetIds - members
        return if (next.isEmpty()) ALL else ExportPick(next)
    }

    /** Ids that still name a fleet, or the phone-visible fleets of the class; [ALL] if none. */
    private fun resolve(fleets: List<Fleet>): ExportPick {
        // Saved ids win over the class name, which is ignored whenever any id is set.
        if (fleetIds.isNotEmpty()) {
            // Id picks keep any fleet still present, even one not visible on the phone. Class
            // picks below only take visible fleets.
            val onPhone = fleets.asSequence().map { it.id }.toSet()
            val kept = fleetIds.filter { it in onPhone }.toSet()
            return if (kept.isEmpty()) ALL else ExportPick(kept)
        }
        // The class name must equal an enum name exactly after trimming, including case.
        val kind = SignatureClass.entries.firstOrNull { it.name == className.trim() } ?: return ALL
        val folded = kind.folded()
        if (folded !in SignatureClass.visible) return ALL
        val members = fleets.filter { it.visibleOnPhone() && it.kind.folded() == folded }.map { it.id }.toSet()
        return if (members.isEmpty()) ALL else ExportPick(members)
    }

    /** The fleets of the resolved pick, ordered by class label and then name. */
    private fun chosen(fleets: List<Fleet>): List<Fleet> {
        val resolved = resolve(fleets).fleetIds.ifEmpty { return emptyList() }
        return fleets
            .filter { it.id in resolved }
            .sortedWith(compareBy({ it.kind.folded().label().lowercase(Locale.US) }, { it.name.lowercase(Locale.US) }))
    }

    /** The class word when the picked list is exactly every visible fleet in one class. */
    private fun soleClassLabel(chosen: List<Fleet>, fleets: List<Fleet>): String? {
        val kinds = chosen.map { it.kind.folded() }.distinct()
        if (kinds.size != 1) return null
        val kind = kinds.single()
        val classFleets = fleets.filter { it.visibleOnPhone() && it.kind.folded() == kind }
        // One fleet in the class this is not a group, it is that fleet.
        if (classFleets.size < 2) return null
        // Every visible member of the class is needed. Picking three of four gives no class label.
        if (chosen.map { it.id }.toSet() != classFleets.map { it.id }.toSet()) return null
        return kind.label()
    }

    companion object {
        val ALL = ExportPick()

        /** The pick a capture row remembers: its saved fleet ids, else its class name. */
        fun fromSaved(className: String, fleetField: String): ExportPick {
            // This reverses savedField: " a, ,b " gives {a, b}.
            val ids = fleetField.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            if (ids.isNotEmpty()) return ExportPick(ids)
            val token = className.trim()
            if (token.isEmpty()) return ALL
            return ExportPick(className = token)
        }

        /**
         * "Tag  (Gen 2)!" becomes "tag-gen-2". The second trim drops a hyphen left at the
         * 24-character cut, and a label with no ASCII letters or digits gives "".
         */
        fun slugOf(label: String): String =
            label.lowercase(Locale.US).replace(Regex("[^a-z0-9]+"), "-").trim('-').take(24).trim('-')
    }
}
