/*
 * Builds the text handed to an AI assistant for one debrief. It builds the same debrief as
 * DebriefReport.document from the given inputs, turns the collected sightings into log entries,
 * and renders the report as plain text. That text goes under a title and the BRIEF instructions,
 * so the assistant reads the instructions first and the report as its data.
 */
package app.veltaza.domain

/**
 * The AI export of a debrief: a short brief for an assistant, then the debrief's own text as
 * the data it reads.
 */
object DebriefPrompt {
    const val BRIEF =
        "You are reviewing a radio survey taken by the operator's phone. Using only the data below, say which radios " +
            "may be following the operator, which need extra attention, and what to check next. Keep it short, " +
            "list MACs as given, and say when the data is too thin to tell."

    fun build(
        devices: List<Sighting>,
        fleets: List<Fleet>,
        settings: AppSettings,
        now: Long,
        path: List<GpsSample>,
        places: DebriefPlaces,
        window: DebriefWindow,
        labels: Map<String, String>,
        notes: Map<String, String>,
        alertKeys: Set<String>,
        mineKeys: Set<String>,
        floods: List<FloodBurst>,
        gnss: List<GnssMark>,
        placeRecords: List<PlaceMemory.Record>,
        cameras: PathCameras.Report,
        trustedLines: List<TrustedSitLine>,
        cells: List<CellMark>,
        savedCameras: List<FlockCamera>,
        swarms: List<SwarmBurst>,
        battery: List<BatteryMark>,
        droneNear: List<DroneNearMark>,
        quiet: List<QuietMark>,
        collected: List<Sighting>,
        collectedCapped: Boolean,
    ): String {
        // The watched-signature set is passed empty, so only alert keys and attention notes put
        // radios into the extra-attention section here; collectedCapped adds a trailing "…" line
        // to the log section.
        val doc = DebriefReport.document(
            devices, fleets, settings, path, now, places, window, labels, notes, alertKeys, emptySet(), mineKeys,
            floods, gnss, placeRecords, cameras, trustedLines, cells, savedCameras, swarms, battery, droneNear, quiet,
            collected.map { MissionLogEntry.of(it) }, collectedCapped,
        )
        // A debrief of a named sit is headed with that name, anything else with the generic "last"
        // title.
        val title = if (window.sitName != null) LanguageText.text("report.heading.sit", mapOf("name" to window.sitName))
        else LanguageText.text("ui.veltaza.ai.export.last")
        return buildString {
            append(title).append("\n\n")
            append(BRIEF).append("\n\n")
            // The report sits inside a ``` fence so the assistant can tell it apart from the
            // brief; trimEnd keeps the closing fence right after the last line of text.
            append("```\n").append(doc.toPlainText().trimEnd()).append("\n```\n")
        }
    }
}
