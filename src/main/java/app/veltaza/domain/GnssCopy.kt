package app.veltaza.domain

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The words of the GNSS watch, shared by the banner, the pop-up, the voice and the TAK line so
 * they agree. Spoofing outranks interference in a heading; a mock location is named on its own
 * since it is an app on this phone, not a signal.
 */
object GnssCopy {
    private val HM = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC)

    /** The UTC wall-clock hour and minute of an epoch-ms instant, e.g. "14:03". */
    fun utcHm(ms: Long): String = HM.format(Instant.ofEpochMilli(ms))

    /** The red line: what is suspected and how sure, e.g. "Possible GNSS spoofing · High". */
    fun banner(kinds: Set<GnssKind>, worst: GnssConfidence): String =
        if (kinds == setOf(GnssKind.MOCK)) "Mock location on this phone"
        else "${head(kinds)} · ${worst.label()}"

    /** The notice title when no pop-up is due. */
    fun title(kinds: Set<GnssKind>, worst: GnssConfidence): String =
        if (GnssKind.MOCK in kinds && kinds.size == 1) "Mock location" else "${head(kinds)} (${worst.label().lowercase()})"

    /** The pop-up title. */
    fun popupTitle(kinds: Set<GnssKind>, worst: GnssConfidence): String =
        if (worst == GnssConfidence.HIGH) "${head(kinds)}: act now" else head(kinds)

    /**
     * The pop-up text and its health line when the findings carry their reasons ([GnssLive.why])
     * and numbers; null when none does, so the notice falls back to [body].
     */
    fun popup(shown: List<GnssLive>, kinds: Set<GnssKind>, adapted: Boolean): Pair<String, String>? {
        val why = shown.map { it.why.trim() }.filter { it.isNotEmpty() }
        if (why.isEmpty()) return null
        val numbers = shown.map { it.numbers.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
        return body(why.joinToString("\n\n"), kinds, adapted) to numbers
    }

    /** The notice body: the findings' details, then what the warning can and cannot say. */
    fun body(details: String, kinds: Set<GnssKind>, adapted: Boolean): String = buildString {
        append(details.trim())
        if (adapted) append("\n\nThe thresholds are adapted to this phone's calibration.")
        if (kinds.any { it != GnssKind.MOCK }) append("\n\n").append(LanguageText.text("ui.does.not.say.where"))
    }.trim()

    /** What a voice alert says. */
    fun phrase(kinds: Set<GnssKind>): String = when {
        GnssKind.SPOOFING in kinds -> "Possible GPS spoofing"
        GnssKind.INTERFERENCE in kinds -> "Possible GPS interference"
        else -> "Mock location"
    }

    /** The line kept up for a while after a popped finding went away. */
    fun ended(kinds: Set<GnssKind>, nowMs: Long): String = "${head(kinds)} ended ${utcHm(nowMs)} UTC"

    private fun head(kinds: Set<GnssKind>): String = when {
        GnssKind.SPOOFING in kinds -> "Possible GNSS spoofing"
        GnssKind.INTERFERENCE in kinds -> "Possible GNSS interference"
        else -> "Mock location"
    }
}
