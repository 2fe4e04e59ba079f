package app.veltaza.domain

/**
 * Sanity of a raster provider's API key before it is asked to do anything.
 */
object MapKey {
    /** Shortest accepted key length. */
    const val MIN: Int = 8

    /** Longest accepted key length. */
    const val MAX: Int = 1024

    /** The result of checking a key. */
    enum class Verdict { OK, EMPTY, SHORT, DENIED }

    /**
     * Characters allowed in a key: ASCII letters, digits, '-', '_' and '.'.
     */
    private fun allowed(c: Char): Boolean =
        c in 'A'..'Z' ||
            c in 'a'..'z' ||
            c in '0'..'9' ||
            c == '-' ||
            c == '_' ||
            c == '.'

    /**
     * Checks run in order: control characters, empty, characters, too long, too short. So a short
     * key with a bad character is DENIED, not SHORT, and a 2000-character key is DENIED.
     */
    fun verdict(raw: String): Verdict {
        // Any control character is refused outright, before anything is trimmed.
        if (raw.any { it == '\n' || it == '\r' || it.code < 0x20 || it.code == 0x7F }) {
            return Verdict.DENIED
        }
        // Only surrounding whitespace is dropped; an inner space then fails the character check.
        val key = raw.trim()
        if (key.isEmpty()) return Verdict.EMPTY
        if (!key.all(::allowed)) return Verdict.DENIED
        if (key.length > MAX) return Verdict.DENIED
        if (key.length < MIN) return Verdict.SHORT
        return Verdict.OK
    }

    /** The trimmed key when it passes [verdict], otherwise null. */
    fun accept(raw: String?): String? {
        if (raw == null) return null
        val key = raw.trim()
        // The key is trimmed again inside verdict, which leaves it unchanged.
        return key.takeIf { verdict(it) == Verdict.OK }
    }
}
