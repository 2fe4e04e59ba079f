/*
 * Supplies the English strings for the keys that BthomeFacts passes to LanguageText.text, each
 * tagged with a LanguageSlot.
 */
package app.veltaza.domain

/** English strings for BTHome facts. */
internal object BthomeLines {
    /**
     * Each bth key here must match exactly the key that BthomeFacts passes, such as bth.version in
     * versionRow.
     */
    val all: List<EnglishLine> = listOf(
        en("bth.version", "BTHome version", LanguageSlot.CONTROL),
        en("bth.encrypted", "BTHome payload encrypted", LanguageSlot.CONTROL),
        en("bth.trigger", "Trigger-based advertisements", LanguageSlot.CONTROL),
        en(
            "bth.note",
            "BTHome v2 service data. Values are advertised by the device.",
            LanguageSlot.BODY,
        ),
        en("explain.bth.door", "A BTHome door or window sensor is advertising open.", LanguageSlot.BODY),
        en("explain.bth.motion", "A BTHome motion sensor is advertising motion.", LanguageSlot.BODY),
    )
}
