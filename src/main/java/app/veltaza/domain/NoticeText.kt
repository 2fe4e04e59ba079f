package app.veltaza.domain

/** Pure splitting of a notice's text. The blank-line rule is tolerant of whitespace-only lines. */
object NoticeText {

    /** Paragraphs separated by one or more blank lines (whitespace-only lines count as blank). */
    fun paragraphs(text: String): List<String> {
        // CRLF and lone CR become LF so the split pattern only has to match one line-break form.
        val normalized = text.replace("\r\n", "\n").replace('\r', '\n').trim()
        if (normalized.isEmpty()) return emptyList()
        return normalized.split(Regex("\\n[ \\t]*\\n"))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /** One line: a "Label: value" header (so it can render as a two-column
     *  row) or plain prose ([label] == null). */
    data class Row(val label: String?, val value: String)

    fun rows(text: String): List<Row> {
        val normalized = text.replace("\r\n", "\n").replace('\r', '\n')
        return normalized.split('\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { line ->
                val i = line.indexOf(": ")
                // Text before the first ": " counts as a label only if it is 1–48 characters, e.g.
                // "Time: 14:00" gives label "Time" and value "14:00".
                if (i in 1..48) Row(line.substring(0, i), line.substring(i + 2)) else Row(null, line)
            }
    }
}
