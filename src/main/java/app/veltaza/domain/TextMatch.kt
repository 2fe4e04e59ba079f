package app.veltaza.domain

/** Case-insensitive name matching. */
object TextMatch {

    /** True when [text] matches a glob [pattern]. `*` is any run, `?` is one character. */
    fun glob(text: String, pattern: String): Boolean {
        // A blank pattern matches nothing, rather than only empty text.
        if (pattern.isBlank()) return false
        val regex = buildString {
            append('^')
            // Every other character is escaped, so a '.' or '+' in a pattern matches itself.
            for (ch in pattern) when (ch) {
                '*' -> append(".*")
                '?' -> append('.')
                else -> append(Regex.escape(ch.toString()))
            }
            append('$')
        }
        return regex.toRegex(RegexOption.IGNORE_CASE).matches(text)
    }

    /**
     * A blank needle gives false, where String.contains would give true.
     */
    fun contains(hay: String, needle: String): Boolean =
        needle.isNotBlank() && hay.contains(needle, ignoreCase = true)
}
