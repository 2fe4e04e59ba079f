package app.veltaza.domain

/**
 * The names written as `{name}` in [text], in order of first appearance.
 */
fun placeholderNames(text: String): Set<String> {
    // LinkedHashSet keeps first-appearance order; a name repeated in the text counts once.
    val out = LinkedHashSet<String>()
    for (m in Regex("\\{([A-Za-z][A-Za-z0-9_]*)\\}").findAll(text)) out.add(m.groupValues[1])
    return out
}
