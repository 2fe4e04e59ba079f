/*
 * Gathers every English interface line into one list, indexes it by key and by placeholder names,
 * and validates all of it when the object first loads. The init block rejects duplicate or
 * malformed keys, release versions that differ from LanguageAddedIn, and braces that do not open a
 * named placeholder.
 */
package app.veltaza.domain

object EnglishCopy {
    const val FORMAT = "veltaza-language"
    const val FORMAT_VERSION = 1
    const val ADDED_IN = "1.1.27"

    val lines: List<EnglishLine> = buildLines() +
        ChromeLines.all +
        CoverageLines.all +
        CellLines.all +
        AppUpdateLines.all +
        TrackerLines.all +
        FrenchRidLines.all +
        RidAuthLines.all +
        HomekitLines.all +
        MatterLines.all +
        SidewalkLines.all +
        BthomeLines.all +
        ExposureLines.all +
        SwarmLines.all +
        DroneNearLines.all

    /**
     * associateBy would keep only the last line for a repeated key, but the init block then fails
     * on any duplicate.
     */
    val byKey: Map<String, EnglishLine> = lines.associateBy { it.key }
    val placeholders: Map<String, Set<String>> =
        lines.associate { it.key to placeholderNames(it.text) }

    // Checks keys, release versions and placeholder syntax of every line when loaded.
    init {
        val seen = HashSet<String>(lines.size)
        val keyRegex = Regex("^[a-z0-9]+(\\.[a-z0-9]+)+$")
        val placeholderRegex = Regex("\\{[A-Za-z][A-Za-z0-9_]*\\}")
        lines.forEach { line ->
            require(seen.add(line.key)) { "Duplicate language key ${line.key}" }
            require(keyRegex.matches(line.key)) { "Bad language key ${line.key}" }
            require(line.addedIn == LanguageAddedIn.of(line.key)) { "Bad addedIn for ${line.key}" }
            require(Regex("\\d+\\.\\d+\\.\\d+").matches(line.addedIn)) { "Bad addedIn ${line.addedIn}" }
            // Each '{' must start a full {name} match, so "{count} left" passes while "{ count}"
            // or a lone "{" fails.
            var cursor = 0
            while (cursor < line.text.length) {
                val open = line.text.indexOf('{', cursor)
                if (open < 0) break
                val match = placeholderRegex.find(line.text, open)
                require(match != null && match.range.first == open) { "Bad placeholder in ${line.key}" }
                cursor = match.range.last + 1
            }
        }
    }

    /**
     * getValue throws for an unknown key, and so does cap(key).
     */
    fun text(key: String): String = byKey.getValue(key).text
    fun cap(line: EnglishLine): Int = when (line.slot) {
        LanguageSlot.TAB, LanguageSlot.CLASSCHIP -> 18
        // Two per character, clamped to 1..48, so 5 characters give 10, 30 give 48, and empty text
        // gives 1.
        LanguageSlot.CONTROL -> (line.text.length * 2).coerceAtMost(48).coerceAtLeast(1)
        // Three per character, clamped to 80..700, so 10 characters give 80 and 100 give 300.
        LanguageSlot.BODY -> (line.text.length * 3).coerceAtLeast(80).coerceAtMost(700)
    }
    fun cap(key: String): Int = cap(byKey.getValue(key))
    fun slotName(slot: LanguageSlot): String = when (slot) {
        LanguageSlot.TAB -> "tab"
        LanguageSlot.CLASSCHIP -> "classchip"
        LanguageSlot.CONTROL -> "control"
        LanguageSlot.BODY -> "body"
    }
}
