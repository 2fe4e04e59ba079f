package app.veltaza.domain

/** Turns the live GNSS findings into the notice to show and, when something new or worse appears, a pop-up cue. */
class GnssAlerts {
    private var endedLine: String? = null
    private var endedUntil: Long = 0L
    private var showDialog: Boolean = false

    /** Highest confidence already popped up, keyed by "kind:startedWall". */
    private val popped = HashMap<String, GnssConfidence>()
    private var lastTitle: String = ""
    private var lastLine: String = ""
    private var lastKinds: Set<GnssKind> = setOf(GnssKind.INTERFERENCE)

    fun dismiss() {
        showDialog = false
    }

    fun reset() {
        showDialog = false
        popped.clear()
        endedLine = null
        endedUntil = 0L
    }

    fun onLives(lives: List<GnssLive>, floor: GnssConfidence, nowMs: Long): GnssPresentation {
        // Mock Location findings are always shown; the rest only once they reach the floor.
        val shown = lives.filter { it.kind == GnssKind.MOCK || it.confidence.meets(floor) }
        var cue: GnssCue? = null
        if (shown.isEmpty()) {
            val hadPopped = popped.isNotEmpty()
            popped.clear()
            showDialog = false
            // After a popped threat goes away, keep an 'ended' line up for ENDED_MS.
            if (hadPopped && endedLine == null) {
                endedLine = GnssCopy.ended(lastKinds, nowMs)
                // For example, a threat ending at nowMs 1_000 keeps the line up through 601_000.
                endedUntil = ENDED_MS + nowMs
            }
            val line = endedLine?.takeIf { nowMs <= endedUntil }
            if (line == null) endedLine = null
            val notice = line?.let { GnssNotice(false, lastTitle, "", it, true) }
            return GnssPresentation(notice, null)
        }
        // A shown finding cancels any pending 'ended' line.
        endedLine = null
        val kinds = shown.map { it.kind }.toSet()
        val worst = shown.maxOf { it.confidence }
        val details = shown.joinToString("\n\n") { it.detail }
        val adapted = shown.any { it.adapted }
        val banner = GnssCopy.banner(kinds, worst)
        val popup = GnssCopy.popup(shown, kinds, adapted)
        val title = popup?.let { GnssCopy.popupTitle(kinds, worst) } ?: GnssCopy.title(kinds, worst)
        val body = popup?.first ?: GnssCopy.body(details, kinds, adapted)
        val extra = popup?.second ?: ""
        lastTitle = title
        lastLine = banner
        lastKinds = kinds
        // Pop up again only for a new finding, a higher confidence, or one that rose.
        var fresh = false
        for (live in shown) {
            val key = "${live.kind}:${live.startedWall}"
            val seen = popped[key]
            // Skip a finding already popped at this confidence or higher unless it has risen; a
            // drop never pops again.
            if (seen != null && live.confidence <= seen && !live.rose) continue
            // Keep the highest level seen, so MEDIUM then HIGH stores HIGH, and falling back to
            // MEDIUM stays quiet.
            popped[key] = maxOf(live.confidence, seen ?: live.confidence)
            fresh = true
        }
        // Forget findings no longer shown, so the same kind and start time pops again if it comes
        // back.
        popped.keys.retainAll(shown.map { "${it.kind}:${it.startedWall}" }.toSet())
        if (fresh) {
            showDialog = true
            val full = if (extra.isBlank()) body else "$body\n\n$extra"
            // The spoken or popped text is capped at 700 characters.
            cue = GnssCue(title, full.take(700), GnssCopy.phrase(kinds))
        }
        return GnssPresentation(GnssNotice(showDialog, title, body, banner, details = extra), cue)
    }

    private companion object {
        const val ENDED_MS = 600_000L
    }
}
