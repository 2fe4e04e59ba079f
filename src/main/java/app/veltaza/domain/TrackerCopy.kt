/*
 * Builds the user-facing strings for a tracker notice from LanguageText keys, so title, body and
 * detail lines match wherever a notice is shown. streets resolves stop names first, and prose
 * picks between a street list and a place count. details and notification add the tag name, signal
 * strength and address. notification always uses the count wording, since it passes no streets.
 */
package app.veltaza.domain

// Words about a tracking tag, shared so the screen, the phone and the alerts agree.

object TrackerCopy {
    fun title(notice: TrackerWatch.Notice): String = when (notice.kind) {
        TrackerWatch.Kind.FOLLOW -> LanguageText.text("tracker.follow")
        // PLACES uses the three-places title when sensitivity is LOW and the two-places one
        // otherwise.
        TrackerWatch.Kind.PLACES -> LanguageText.text(
            if (notice.sensitivity == TrackerSensitivity.LOW) "tracker.places.three"
            else "tracker.places",
        )
    }

    // The notice's facts, plus a second paragraph when the tag was also heard at two or more
    // other places.
    fun prose(notice: TrackerWatch.Notice, streets: List<String>): String {
        val facts = when (notice.kind) {
            TrackerWatch.Kind.FOLLOW -> LanguageText.text(
                "tracker.separated.for",
                mapOf("minutes" to notice.minutes.toString(), "places" to notice.places.toString()),
            )
            TrackerWatch.Kind.PLACES ->
                if (streets.size == notice.stops.size && streets.isNotEmpty())
                    LanguageText.text("tracker.seen.streets", mapOf("places" to streets.joinToString(", ")))
                else LanguageText.text("tracker.seen.count", mapOf("n" to notice.places.toString()))
        }
        // An alsoPlaces of 0 or 1 adds nothing, while 2 or more appends a paragraph after a blank
        // line.
        return if (notice.alsoPlaces >= 2) {
            "$facts\n\n" + LanguageText.text("tracker.also.places", mapOf("n" to notice.alsoPlaces.toString()))
        } else {
            facts
        }
    }

    // Name, signal and address, one per line.
    fun details(notice: TrackerWatch.Notice, reveal: Boolean): String = buildString {
        if (notice.name.isNotBlank()) append(notice.name).append('\n')
        // The signal line appears only when Rssi.measured accepts the value; the address line
        // always comes last.
        if (Rssi.measured(notice.rssi)) append(notice.rssi).append(" dBm").append('\n')
        append(MacUtil.screenMac(notice.mac, reveal))
    }

    // A name for every stop within 100 m, or nothing when any stop has none.
    fun streets(notice: TrackerWatch.Notice, namesByCell: Map<String, String>, reveal: Boolean): List<String> {
        // Names are looked up only for PLACES notices, only when reveal is off, and only when
        // there are names to search.
        if (reveal || notice.kind != TrackerWatch.Kind.PLACES || namesByCell.isEmpty()) return emptyList()
        return notice.stops.map {
            // The return inside map leaves streets itself, so one unnamed stop empties the whole
            // list, which prose then treats as having no streets.
            Geo.nameNear(it.lat, it.lon, namesByCell, 100.0) ?: return emptyList()
        }
    }

    fun notification(notice: TrackerWatch.Notice, reveal: Boolean): String {
        // Four slots cover the prose, name, signal and address lines.
        val lines = ArrayList<String>(4)
        lines.add(prose(notice, emptyList()))
        if (notice.name.isNotBlank()) lines.add(notice.name)
        if (Rssi.measured(notice.rssi)) lines.add("${notice.rssi} dBm")
        lines.add(MacUtil.screenMac(notice.mac, reveal))
        return lines.joinToString("\n")
    }
}
