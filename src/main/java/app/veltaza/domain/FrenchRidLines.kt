/*
 * Defines the English text for each French Remote ID label key, each paired with a language slot.
 */
package app.veltaza.domain

/** English source lines for the French Direct Remote ID labels. */
object FrenchRidLines {
    /**
     * The id.value entry is a template; FrenchRid.Plate.identifier fills its {trigram}, {model}
     * and {serial} placeholders by name and trims the result, so an empty serial leaves no
     * trailing space. Only the note uses the BODY slot; the others use CONTROL.
     */
    val all: List<EnglishLine> = listOf(
        en("rid.french.plate", "French Direct Remote ID", LanguageSlot.CONTROL),
        en("rid.french.version", "French RID protocol version", LanguageSlot.CONTROL),
        en("rid.french.id", "French identifier", LanguageSlot.CONTROL),
        en("rid.french.id.value", "{trigram} {model} {serial}", LanguageSlot.CONTROL),
        en("rid.french.height", "Height above takeoff", LanguageSlot.CONTROL),
        en("rid.french.takeoff", "Takeoff position (French plate)", LanguageSlot.CONTROL),
        en(
            "rid.french.note",
            "Advertised by the drone on the French legal plate. Not checked against a map.",
            LanguageSlot.BODY,
        ),
    )
}
