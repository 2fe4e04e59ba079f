/*
 * Holds the English wording for tracker settings and warnings as keyed lines, each tagged CONTROL
 * for short labels and titles or BODY for full sentences. The keys are the ones passed to
 * LanguageText, as TrackerCopy does. Braces mark values filled in at that point, so a
 * placeholder's name must equal the map key its caller supplies, such as minutes and places for
 * tracker.separated.for or n for tracker.seen.count.
 */
package app.veltaza.domain

object TrackerLines {
    /**
     * Renaming a key here without changing its callers, or a placeholder without changing the map
     * they pass, breaks the link between text and value. tracker.places and tracker.places.three
     * are the two titles TrackerCopy.title chooses between by sensitivity.
     */
    val all: List<EnglishLine> = listOf(
        en("settings.topic.tracker", "Tracker monitoring", LanguageSlot.CONTROL),
        en("tracker.follow", "Separated tag with you", LanguageSlot.CONTROL),
        en("tracker.follow.note", "A tag that says it is away from its owner, heard for {minutes} minutes with no gap over {gap} minutes, at {places} places at least 100 m apart. This needs Tag detections with GPS.", LanguageSlot.BODY),
        en("tracker.pass", "Ignore tags that pass by", LanguageSlot.CONTROL),
        en(
            "tracker.pass.note",
            "On a fast drive, with a High performance scan, the warning waits until the tag was heard for most of the {minutes} minutes. A slower drive still needs the {places} places. Otherwise the usual warning is used. The radio stays on the list.",
            LanguageSlot.BODY,
        ),
        en("tracker.trace", "Record separated hears", LanguageSlot.CONTROL),
        en("tracker.trace.note", "Saves one line each time a separated tag is heard. The file stays on this phone.", LanguageSlot.BODY),
        en("tracker.places", "Heard at two places", LanguageSlot.CONTROL),
        en("tracker.places.three", "Heard at three places", LanguageSlot.CONTROL),
        en("tracker.places.note", "A finder with a stable address that this phone hears at {n} stops. This needs Places. The list stays either way.", LanguageSlot.BODY),
        en("tracker.sensitivity", "Sensitivity", LanguageSlot.CONTROL),
        en("tracker.sensitivity.low", "Low", LanguageSlot.CONTROL),
        en("tracker.sensitivity.standard", "Standard", LanguageSlot.CONTROL),
        en("tracker.sensitivity.high", "High", LanguageSlot.CONTROL),
        en("tracker.sensitivity.note", "High warns sooner and can warn about a tag that is only near you for a while. Low waits longer and needs more places.", LanguageSlot.BODY),
        en("tracker.voice.note", "Says separated tag with you, or heard at {n} places.", LanguageSlot.BODY),
        en("tracker.separated.for", "A tracking tag says it is away from its owner. This phone has heard it for {minutes} minutes, at {places} places.", LanguageSlot.BODY),
        en("tracker.seen.count", "A tracking tag was heard at {n} places where this phone was.", LanguageSlot.BODY),
        en("tracker.seen.streets", "A tracking tag was heard at {places}, where this phone was.", LanguageSlot.BODY),
        en("tracker.also.places", "Also heard at {n} places.", LanguageSlot.BODY),
        en("tracker.open", "Open radio", LanguageSlot.CONTROL),
    )
}
