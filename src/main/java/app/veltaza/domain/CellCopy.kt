package app.veltaza.domain

/**
 * The words for a connection, made once.
 *
 * The fact sentence, the details and the remarks on a TAK CoT all come from here.
 */
object CellCopy {

    /** The one sentence that names the event, in the user's language. */
    fun sentence(kind: CellKind): String = when (kind) {
        CellKind.NEW -> LanguageText.text("cell.sentence.new")
        CellKind.DROP2 -> LanguageText.text("cell.sentence.2g")
        CellKind.DROP3 -> LanguageText.text("cell.sentence.3g")
    }

    /** The longer text for the kind; may be blank. */
    fun body(kind: CellKind): String = when (kind) {
        CellKind.NEW -> LanguageText.text("cell.body.new")
        CellKind.DROP2 -> LanguageText.text("cell.body.2g")
        CellKind.DROP3 -> LanguageText.text("cell.body.3g")
    }

    /** What TAK calls the record. English regardless of the user's language. */
    fun takCallsign(kind: CellKind): String = when (kind) {
        CellKind.NEW -> "New cell"
        CellKind.DROP2 -> "2G connection"
        CellKind.DROP3 -> "3G connection"
    }

    /** Sentence, body and details, in one remarks block. */
    fun takRemarks(episode: CellEpisode): String = buildString {
        append(sentence(episode.kind))
        val why = body(episode.kind)
        // Each part gets a newline only when it has text, so a blank body or empty details leave
        // no empty line.
        if (why.isNotBlank()) {
            append('\n')
            append(why)
        }
        val facts = details(episode)
        if (facts.isNotBlank()) {
            append('\n')
            append(facts)
        }
        // Last, and not translated.
        append("\nWhere this phone was. Not the tower.")
    }

    /** The facts of the cell, as labelled lines; blank values are left out. */
    fun details(episode: CellEpisode): String = buildString {
        val id = episode.identity
        fun line(key: String, value: String) {
            if (value.isBlank()) return
            // The newline goes before every line but the first, so the block never starts with a
            // blank line.
            if (isNotEmpty()) append('\n')
            append(LanguageText.text(key))
            append(": ")
            append(value)
        }
        line("cell.gen", id.gen.band())
        line("cell.network", id.plmn)
        // A null lookup becomes blank, which line() skips, so an unknown code prints no label.
        line("cell.country", CellPlmn.country(id.plmn) ?: "")
        line("cell.operator", CellPlmn.operator(id.plmn) ?: "")
        line("cell.area", id.area.toString())
        line("cell.cell", id.cell.toString())
        line("cell.pci", episode.pci?.toString() ?: "")
        line("cell.channel", episode.channel?.toString() ?: "")
        // The band label needs the channel. With no channel, it is skipped.
        line("cell.band", episode.channel?.let { CellBand.label(id.gen, it) } ?: "")
    }.trimEnd()
}
