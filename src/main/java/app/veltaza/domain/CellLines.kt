/*
 * Supplies the English wording for the cell connection monitoring settings, warnings, place list
 * and diagnostics as one fixed list. Each entry pairs a dotted key with its display text and a
 * LanguageSlot of either CONTROL or BODY. Every entry is built by a call to en, and the finished
 * list is exposed unchanged. Nothing here looks entries up, fills in values or picks a language.
 * Most keys start with cell; one starts with settings, one with ui, and five with diag.
 */
package app.veltaza.domain

/**
 * Kotlin creates this singleton the first time CellLines is accessed, and builds the list at that
 * point. The object keeps no other state and takes no input, so reading it gives the same entries
 * every time.
 */
object CellLines {
    /**
     * The list is read-only and keeps its entries in source order. Every key in it is distinct,
     * and each key appears exactly once, so a new entry needs a key that is not already used. Two
     * texts carry the literal token {n}: cell.count and cell.more. Their single-item forms,
     * cell.one and cell.more.one, spell out the 1 and have no token. cell.body.new, cell.body.2g
     * and cell.body.3g share identical text. Slots are set entry by entry. For example,
     * cell.group.today is BODY, while cell.group.week and cell.group.older are CONTROL.
     */
    val all: List<EnglishLine> = listOf(
        en(
            "settings.topic.cell",
            "Cell connection monitoring",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.intro",
            "Learns the tower where you stay, then warns if it changes.",
            LanguageSlot.BODY
        ),
        en(
            "cell.master",
            "Monitor the cell connection",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.master.note",
            "Watches the tower this phone is using.",
            LanguageSlot.BODY
        ),
        en(
            "cell.warnings.note",
            "Pick which changes warn.",
            LanguageSlot.BODY
        ),
        en(
            "cell.learn.none",
            "None",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.learn.days.note",
            "New towers are saved quietly for this long. Starts at 3 days.",
            LanguageSlot.BODY
        ),
        en(
            "cell.warn.new",
            "Warn on a new cell",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.warn.new.note",
            "A tower this place has not used.",
            LanguageSlot.BODY
        ),
        en(
            "cell.warn.drop",
            "Warn on a drop to 2G or 3G",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.warn.drop.note",
            "4G or 5G falls back to 2G or 3G.",
            LanguageSlot.BODY
        ),
        en(
            "cell.reach.note",
            "The warning still opens if these are off.",
            LanguageSlot.BODY
        ),
        en(
            "cell.beep.note",
            "The same sound as the other warnings.",
            LanguageSlot.BODY
        ),
        en(
            "cell.voice.note",
            "Says the warning sentence.",
            LanguageSlot.BODY
        ),
        en(
            "cell.shade.note",
            "No sound.",
            LanguageSlot.BODY
        ),
        en(
            "cell.cannot",
            "What this cannot see",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.cannot.other",
            "Other phones, texts, and SIM trackers.",
            LanguageSlot.BODY
        ),
        en(
            "cell.cannot.quiet",
            "A quiet page is not an all-clear.",
            LanguageSlot.BODY
        ),
        en(
            "cell.cannot.phone",
            "A Mobile network security notice is the phone's.",
            LanguageSlot.BODY
        ),
        en(
            "cell.places",
            "Places",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.places.empty",
            "Saved the first time you stay somewhere.",
            LanguageSlot.BODY
        ),
        en(
            "cell.one",
            "1 cell",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.count",
            "{n} cells",
            LanguageSlot.BODY
        ),
        en(
            "cell.last",
            "Last visit",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.camps",
            "Camped",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.camped.first",
            "First camped",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.camped",
            "Last camped",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.here",
            "Here",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.group.today",
            "Today",
            LanguageSlot.BODY
        ),
        en(
            "cell.group.week",
            "This week",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.group.older",
            "Older",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.more.one",
            "1 more place",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.more",
            "{n} more places",
            LanguageSlot.BODY
        ),
        en(
            "cell.forget",
            "Forget this place",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.forget.ask",
            "Forget this place and the cells learned there?",
            LanguageSlot.BODY
        ),
        en(
            "cell.remove",
            "Remove this cell",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.learn",
            "Learn this cell",
            LanguageSlot.CONTROL
        ),
        en(
            "ui.cell.send.tak",
            "Send to TAK",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.sentence.new",
            "This phone connected to a cell it has not used in this location.",
            LanguageSlot.BODY
        ),
        en(
            "cell.sentence.2g",
            "This phone switched to a 2G connection in this location.",
            LanguageSlot.BODY
        ),
        en(
            "cell.sentence.3g",
            "This phone switched to a 3G connection in this location.",
            LanguageSlot.BODY
        ),
        en(
            "cell.body.new",
            "Veltaza cannot tell the cause. This can be ordinary work by the carrier.",
            LanguageSlot.BODY
        ),
        en(
            "cell.body.2g",
            "Veltaza cannot tell the cause. This can be ordinary work by the carrier.",
            LanguageSlot.BODY
        ),
        en(
            "cell.body.3g",
            "Veltaza cannot tell the cause. This can be ordinary work by the carrier.",
            LanguageSlot.BODY
        ),
        en(
            "cell.gen",
            "Generation",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.network",
            "Network",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.country",
            "Country",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.operator",
            "Operator",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.band",
            "Band",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.area",
            "Area",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.cell",
            "Cell",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.signal",
            "Signal",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.timing",
            "Timing advance",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.pci",
            "PCI",
            LanguageSlot.CONTROL
        ),
        en(
            "cell.channel",
            "Channel",
            LanguageSlot.CONTROL
        ),
        en(
            "diag.cell.registered",
            "Registered cell",
            LanguageSlot.CONTROL
        ),
        en(
            "diag.cell.empty",
            "Empty fields",
            LanguageSlot.CONTROL
        ),
        en(
            "diag.cell.neighbors",
            "Neighbor cells",
            LanguageSlot.CONTROL
        ),
        en(
            "diag.cell.second",
            "Second SIM",
            LanguageSlot.CONTROL
        ),
        en(
            "diag.cell.missing",
            "not returned",
            LanguageSlot.CONTROL
        ),
    )
}
