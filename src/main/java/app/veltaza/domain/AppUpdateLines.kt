/*
 * Holds the English text for the update prompt and its failures as one list of keyed lines. Each
 * en entry takes a key, the text and a LanguageSlot. CONTROL marks short titles and button labels,
 * and BODY marks full explanatory sentences. Titles and bodies come in pairs for allow, current,
 * failed and unreachable.
 */
package app.veltaza.domain

/** English lines for the update prompt and its failures. */
object AppUpdateLines {
    /**
     * Keys must stay exactly as written, because any code that looks a line up by key needs that
     * match. The {version} in update.current.body is left as a placeholder for the caller to
     * replace.
     */
    val all: List<EnglishLine> = listOf(
        en(
            "update.allow.body",
            "Android asks once. Then come back and tap Update now again.",
            LanguageSlot.BODY,
        ),
        en("update.allow.title", "Allow installs from Veltaza", LanguageSlot.CONTROL),
        en("update.checking", "Checking for an update", LanguageSlot.CONTROL),
        en(
            "update.current.body",
            "Veltaza {version} is the newest one on GitHub.",
            LanguageSlot.BODY,
        ),
        en("update.current.title", "This phone is current", LanguageSlot.CONTROL),
        en("update.dismiss", "Skip this version", LanguageSlot.CONTROL),
        en("update.downloading", "Downloading the update", LanguageSlot.CONTROL),
        en(
            "update.failed.body",
            "The file from GitHub could not be installed. The app on this phone is unchanged.",
            LanguageSlot.BODY,
        ),
        en("update.failed.title", "Could not install the update", LanguageSlot.CONTROL),
        en("update.later", "Later", LanguageSlot.CONTROL),
        en("update.now", "Update now", LanguageSlot.CONTROL),
        en("update.notes", "Release Notes", LanguageSlot.CONTROL),
        en("update.settings", "Check for an update", LanguageSlot.CONTROL),
        en(
            "update.settings.note",
            "Looks on GitHub when this phone is online. The install still asks you to confirm.",
            LanguageSlot.BODY,
        ),
        en(
            "update.unreachable.body",
            "GitHub did not answer. The app on this phone is unchanged.",
            LanguageSlot.BODY,
        ),
        en("update.unreachable.title", "Could not check for an update", LanguageSlot.CONTROL),
    )
}
