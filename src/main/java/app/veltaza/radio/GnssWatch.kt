package app.veltaza.radio

import app.veltaza.domain.GnssAlerts
import app.veltaza.domain.GnssConfidence
import app.veltaza.domain.GnssCue
import app.veltaza.domain.GnssKind
import app.veltaza.domain.GnssLive
import app.veltaza.domain.GnssMark
import app.veltaza.domain.LanguageText

/**
 * The GNSS watch as far as Android's location API shows it: whether the phone's GNSS engine runs
 * (the status line, "armed" or paused by the phone) and fixes that a mock-location app made. Each
 * change gives the reading the screen shows, through [GnssAlerts], and the pop-up cue when a
 * finding is new; every finding is kept as a [GnssMark] for the debrief.
 */
class GnssWatch {
    private val lock = Any()
    private val alerts = GnssAlerts()
    private val marks = ArrayList<GnssMark>()
    private var statusLine: String? = null

    /** When the fixes started coming from a mock provider; 0 while they do not. */
    private var mockSince = 0L

    /** The findings of this run, oldest first. */
    fun marks(): List<GnssMark> = synchronized(lock) { marks.toList() }

    /** The engine started (true) or stopped (false), or the watch was turned off (null). */
    fun status(running: Boolean?, floor: GnssConfidence, now: Long): Pair<GnssReading, GnssCue?> = synchronized(lock) {
        statusLine = when (running) {
            null -> null
            true -> "armed"
            false -> LanguageText.text("live.gnss.paused")
        }
        if (running == null) mock(false, now)
        present(floor, now)
    }

    /** A fix the phone delivered, [mock] when a mock-location app made it. */
    fun fix(mock: Boolean, floor: GnssConfidence, now: Long): Pair<GnssReading, GnssCue?> = synchronized(lock) {
        mock(mock, now)
        present(floor, now)
    }

    /** The user closed the pop-up: the reading again, with the dialog down until a new finding. */
    fun dismiss(floor: GnssConfidence, now: Long): Pair<GnssReading, GnssCue?> = synchronized(lock) {
        alerts.dismiss()
        present(floor, now)
    }

    private fun mock(on: Boolean, now: Long) {
        if (on && mockSince == 0L) {
            mockSince = now
            marks += GnssMark(at = now, kind = "mock", confidence = GnssConfidence.HIGH.label(), detail = MOCK_DETAIL)
        } else if (!on && mockSince != 0L) {
            val i = marks.indexOfLast { it.at == mockSince && it.kind == "mock" }
            if (i >= 0) marks[i] = marks[i].copy(endedAt = now)
            mockSince = 0L
        }
    }

    private fun present(floor: GnssConfidence, now: Long): Pair<GnssReading, GnssCue?> {
        val lives = if (mockSince == 0L) emptyList()
        else listOf(GnssLive(GnssKind.MOCK, GnssConfidence.HIGH, mockSince, MOCK_DETAIL, adapted = false, rose = false))
        val shown = alerts.onLives(lives, floor, now)
        return GnssReading(statusLine, shown.notice) to shown.cue
    }

    private companion object {
        const val MOCK_DETAIL = "The phone's fixes come from a mock-location app, not from the satellites."
    }
}
