package app.veltaza.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Naming and wording rules shared by every sit. */
object Sit {
    /** Saved (ended) sits kept on the phone; ending one more drops the oldest. */
    const val MAX_SAVED = 20

    /** Longest sit name. */
    const val MAX_NAME = 40

    /** The name a sit started at [startAt] gets when none is typed, e.g. "14 Mar 09:30". */
    fun defaultName(startAt: Long, locale: Locale = Locale.getDefault()): String =
        DateTimeFormatter.ofPattern("d MMM HH:mm", locale)
            .format(Instant.ofEpochMilli(startAt).atZone(ZoneId.systemDefault()))

    /** A sit's length for display: seconds under a minute, minutes under an hour, then hours and minutes. */
    fun fmtDuration(ms: Long): String {
        val s = ms.coerceAtLeast(0L) / 1000L
        return when {
            s < 60L -> LanguageText.text("sit.s", mapOf("s" to s.toString()))
            s < 3600L -> LanguageText.text("sit.m", mapOf("m" to (s / 60L).toString()))
            else -> LanguageText.text("sit.hm", mapOf("h" to (s / 3600L).toString(), "m" to (s % 3600L / 60L).toString()))
        }
    }

    /**
     * The warning shown before a sit starts when the saved sits are already at [MAX_SAVED]:
     * ending the new one deletes the oldest of [closed]. Null while there is room.
     */
    fun dropWarning(closed: List<SitSummary>): String? {
        if (closed.size < MAX_SAVED) return null
        val oldest = closed.minByOrNull { it.startAt } ?: return null
        return LanguageText.text("sit.drop", mapOf("n" to closed.size.toString(), "name" to oldest.name))
    }
}
