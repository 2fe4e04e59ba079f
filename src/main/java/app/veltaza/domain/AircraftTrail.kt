package app.veltaza.domain

import java.util.Locale

/**
 * The trail a Remote ID aircraft advertised during one pass: its fixes in time order, their
 * length, the lines that tell how it moved, and the map model of a card that shows it.
 */
object AircraftTrail {
    /** Most fixes one pass keeps; the oldest go first. */
    const val MAX_FIXES = 240

    /** A fix closer than this to the one before adds nothing to the trail, unless it changes the emergency flag. */
    const val STEP_M = 3.0

    /** One sighting that reported an aircraft: when it was last heard, and when it last gave a fix and an operator position. */
    data class Source(val key: String, val lastSeen: Long, val fixAt: Long?, val opAt: Long?)

    /** A trail drawn as one picture. */
    data class Picture(val fixes: List<PayloadFix>)

    /**
     * [fixes] with [fix] added in time order. A fix within [STEP_M] of its predecessor with the
     * same emergency flag is dropped; the trail keeps its last [MAX_FIXES] fixes.
     */
    fun append(fixes: List<PayloadFix>, fix: PayloadFix): List<PayloadFix> {
        if (!PayloadLocation.validCoord(fix.lat, fix.lon)) return fixes
        val at = fixes.indexOfLast { it.at <= fix.at } + 1
        val before = fixes.getOrNull(at - 1)
        if (before != null && before.emergency == fix.emergency &&
            Geo.meters(before.lat, before.lon, fix.lat, fix.lon) < STEP_M
        ) return fixes
        val out = ArrayList<PayloadFix>(fixes.size + 1)
        out.addAll(fixes.subList(0, at))
        out.add(fix)
        out.addAll(fixes.subList(at, fixes.size))
        return if (out.size <= MAX_FIXES) out else out.takeLast(MAX_FIXES)
    }

    /** The fixes as path samples. */
    fun samples(fixes: List<PayloadFix>): List<GpsSample> = fixes.map { GpsSample(it.at, it.lat, it.lon) }

    /** The length of the trail, fix to fix, in metres. */
    fun lengthM(fixes: List<PayloadFix>): Double =
        fixes.zipWithNext { a, b -> Geo.meters(a.lat, a.lon, b.lat, b.lon) }.sum()

    /** Whether [sighting] declares an emergency: status 3, or any emergency text. */
    fun declared(sighting: Sighting): Boolean =
        sighting.payloadStatus == 3 || sighting.payloadEmergencyText != null

    /**
     * How the aircraft moved while in range, one line for the altitude span and one for the
     * speed span; a line is left out when no fix gave that value.
     */
    fun motionSpanLines(fixes: List<PayloadFix>): List<String> = listOfNotNull(
        span("Altitude", fixes.mapNotNull { it.alt }, "m"),
        span("Speed", fixes.mapNotNull { it.speed }, "m/s"),
    )

    /** The map model of an aircraft card showing [figure]: its tracks, pilots and length. */
    fun cardModel(figure: SitPathPlot.Figure): SitPathPlot.Model {
        val samples = figure.tracks.flatMap { it.samples }
        return SitPathPlot.Model(
            samples = emptyList(),
            dots = figure.dots,
            lengthM = figure.lengthM,
            spanM = figure.spanM,
            averageSpeed = 0.0,
            duration = "",
            emptyHint = if (samples.isEmpty()) LanguageText.text("reports.aircraft.empty") else null,
            title = figure.caption,
            tracks = figure.tracks,
            marks = figure.pilots,
            gnss = figure.gnss,
        )
    }

    private fun span(what: String, values: List<Double>, unit: String): String? {
        val ok = values.filter { it.isFinite() }
        if (ok.isEmpty()) return null
        val lo = ok.min()
        val hi = ok.max()
        return if (hi - lo < 0.5) String.format(Locale.US, "%s %.0f %s", what, lo, unit)
        else String.format(Locale.US, "%s %.0f–%.0f %s", what, lo, hi, unit)
    }
}
