package app.veltaza.domain

/**
 * A watch label as the voice says it: separators such as "_", "-" and "." become spaces, other
 * symbols are dropped, and runs of spaces fold into one.
 */
fun String.speakableWatchName(): String =
    map { if (it == '_' || it == '-' || it == '.' || it == '/') ' ' else it }
        .filter { it.isLetterOrDigit() || it.isWhitespace() || it == '\'' }
        .joinToString("")
        .replace(Regex("\\s+"), " ")
        .trim()
