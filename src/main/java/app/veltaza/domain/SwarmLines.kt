/*
 * Holds the English UI text for drone-swarm warnings, Remote ID emergency alerts and their
 * settings, as one fixed list built when the object is first used. Each entry pairs a string key
 * with its English text and a LanguageSlot, and only CONTROL and BODY slots are used here. Titles,
 * row labels and buttons are tagged CONTROL, and the longer sentences are tagged BODY. Many texts
 * carry brace placeholders such as {n}, {s}, {b}, {w}, {name}, {time}, {clock} and {min}, which
 * whoever shows the text must fill.
 */
package app.veltaza.domain

/** Drone-swarm detection strings. */
object SwarmLines {

    /**
     * The "ui.swarm.details" text breaks into four lines at its \n escapes. The "ui.swarm.debrief"
     * text states UTC, so its {clock} value should be a UTC time.
     */
    val all: List<EnglishLine> = listOf(
        en("ui.swarm.title", "Drone swarm detected", LanguageSlot.CONTROL),
        en("ui.swarm.body", "{n} new drones in {s} seconds.", LanguageSlot.BODY),
        en(
            "ui.swarm.details",
            "New drones: {n}\nTime: {s} seconds\nBluetooth: {b}\nWi-Fi: {w}",
            LanguageSlot.BODY,
        ),
        en("ui.swarm.unknown", "No maker named", LanguageSlot.BODY),
        en(
            "ui.swarm.voice",
            "Says drone swarm detected, broadcast within the distance, or a Remote ID emergency.",
            LanguageSlot.BODY,
        ),
        en("ui.rid.emergency.row", "Remote ID emergency", LanguageSlot.CONTROL),
        en(
            "ui.rid.emergency.note",
            "Alerts when a Remote ID on the live list declares an emergency.",
            LanguageSlot.BODY,
        ),
        en(
            "ui.rid.emergency.voice",
            "Remote ID {name} declared an emergency.",
            LanguageSlot.BODY,
        ),
        en(
            "ui.rid.emergency.plain",
            "Remote ID declared an emergency.",
            LanguageSlot.BODY,
        ),
        en("ui.swarm.part", "Part of a drone swarm at {time}", LanguageSlot.BODY),
        en("ui.swarm.warn", "Drone swarm detection", LanguageSlot.CONTROL),
        en(
            "ui.swarm.note",
            "Warns when Remote ID detects new drones in the time window below.",
            LanguageSlot.BODY,
        ),
        en("ui.swarm.trigger", "Swarm trigger", LanguageSlot.CONTROL),
        en("ui.swarm.min", "New drones needed ({n} drones)", LanguageSlot.BODY),
        en("ui.swarm.window", "Time window ({s} seconds)", LanguageSlot.BODY),
        en("ui.swarm.quiet", "Cooldown before next warn ({min} min)", LanguageSlot.BODY),
        en(
            "ui.swarm.help",
            "Lower numbers warn sooner but fire more at drone shows and race meets.",
            LanguageSlot.BODY,
        ),
        en("ui.swarm.reset", "Reset to defaults", LanguageSlot.CONTROL),
        en(
            "ui.swarm.debrief",
            "{clock} UTC. Remote ID swarm. {n} new drones in {s} seconds.",
            LanguageSlot.BODY,
        ),
        en("ui.swarm.section", "Remote ID swarm", LanguageSlot.CONTROL),
        en("settings.topic.swarm", "Drone monitoring", LanguageSlot.CONTROL),
    )
}
