/*
 * Holds the English lines for the Exposure Notification decode, keyed by the same names that
 * ExposureNotification passes to LanguageText.text.
 */
package app.veltaza.domain

object ExposureLines {
    /**
     * Every line uses the CONTROL slot except en.note, which uses BODY; ExposureNotification fills
     * the {n} in en.bytes with the payload's byte count when it is not 20.
     */
    val all: List<EnglishLine> = LanguageSlot.CONTROL.let { slot ->
        listOf(
            en("en.label", "Exposure Notification", slot),
            en("en.rpi", "Rolling proximity identifier", slot),
            en("en.rpi.value", "16 bytes, not shown", slot),
            en("en.aem", "Associated metadata", slot),
            en("en.aem.value", "Encrypted, 4 bytes", slot),
            en("en.note", "This is the Exposure Notification advertisement. It is not a tracker, and it does not name the phone. The identifier changes often.", LanguageSlot.BODY),
            en("en.bytes", "Exposure Notification, {n} bytes", slot),
        )
    }
}
