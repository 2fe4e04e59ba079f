package app.veltaza.domain

/**
 * The time a debrief covers: a saved or open sit ([sitName] set), or the last 15 minutes in
 * memory.
 */
data class DebriefWindow(
    val startAt: Long,
    val endAt: Long,
    val sitName: String? = null,
) {
    /** The window's line in a report, e.g. "last 15 minutes (12:00:00 → 12:15:00 UTC)". */
    fun line(): String =
        if (sitName != null) LanguageText.text("report.in.sit", mapOf("name" to sitName)) + " (" + FloodBurst.clock(startAt) + " → " + FloodBurst.clock(endAt) + " UTC)"
        else LanguageText.text("report.window.last", mapOf("start" to FloodBurst.clock(startAt), "end" to FloodBurst.clock(endAt)))

    fun contains(at: Long): Boolean = at in startAt..endAt

    companion object {
        const val LAST_MS = 15 * 60_000L

        /** The last 15 minutes up to [now]. */
        fun last(now: Long): DebriefWindow = DebriefWindow(now - LAST_MS, now)
    }
}
