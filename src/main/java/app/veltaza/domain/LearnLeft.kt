package app.veltaza.domain

object LearnLeft {
    /**
     * 3,600,000 ms; DAY_MS is 86,400,000 ms.
     */
    const val HOUR_MS = 60L * 60 * 1_000
    const val DAY_MS = 24L * HOUR_MS
    private const val MIN_MS = 60L * 1_000

    /**
     * Trusted-identity window for a Learn duration: 0 = 1 h, anything else = days
     * (clamped to at least 1).
     */
    fun trustedWindowMs(days: Int): Long = if (days == 0) HOUR_MS else days.coerceAtLeast(1) * DAY_MS

    /**
     * Cell tracking window for a Learn duration: 0 or less = none,
     * anything else = days.
     */
    fun cellWindowMs(days: Int): Long? = if (days <= 0) null else days * DAY_MS

    /** Remaining time as text in its largest whole unit. */
    fun label(ms: Long): String = when {
        ms <= 0L -> LanguageText.text("learn.left.ended")
        // Days are shown only from 48 h up and are truncated, so 36 h shows as 36 hours and 60 h
        // as 2 days.
        ms >= 2 * DAY_MS -> LanguageText.text("learn.left.days", mapOf("n" to (ms / DAY_MS).toInt().toString()))
        ms >= HOUR_MS -> {
            // Floored, so 90 minutes gives h = 1 and the singular text.
            val h = (ms / HOUR_MS).toInt()
            if (h == 1) {
                LanguageText.text("learn.left.hour.1")
            } else {
                LanguageText.text("learn.left.hours", mapOf("n" to h.toString()))
            }
        }
        // Anything positive but under a minute falls through to the "soon" text.
        ms >= MIN_MS -> {
            val m = (ms / MIN_MS).toInt()
            if (m == 1) {
                LanguageText.text("learn.left.min.1")
            } else {
                LanguageText.text("learn.left.mins", mapOf("n" to m.toString()))
            }
        }
        else -> LanguageText.text("learn.left.soon")
    }

    /** Remaining time from [startedAt] for [durationMs], at [nowMs], floored at
     *  zero — 0 before a session starts (no window set) or once it has elapsed. */
    fun remainingMs(startedAt: Long, durationMs: Long, nowMs: Long): Long = if (startedAt <= 0L || durationMs <= 0L) {
        0L
    } else {
        // Started at 1,000, lasting 5,000, now 4,000: 5,000 - 3,000 = 2,000 ms left.
        maxOf(0L, durationMs - (nowMs - startedAt))
    }
}
