package app.veltaza.domain

/**
 * RSSI readings as the radios report them. Android gives -127 (no reading) and 127 (unknown) as
 * sentinels, and a sighting keeps -127 for a scan that missed it, so every reader asks [measured]
 * before it treats a value as a level in dBm.
 */
object Rssi {
    /** The value a sighting holds for a scan that did not hear it. */
    const val UNMEASURED = -127

    /** True for a real level: -126..126 dBm. The sentinels -127 and 127 are not readings. */
    fun measured(rssi: Int): Boolean = rssi in -126..126

    /** Sort key for "loudest first": the level itself, with unmeasured values below every reading. */
    fun rank(rssi: Int): Int = if (measured(rssi)) rssi else Int.MIN_VALUE

    /** The current level when measured, else the newest measured sample of [history]; null when none was. */
    fun lastMeasured(rssi: Int, history: List<RssiSample>): Int? =
        rssi.takeIf(::measured) ?: history.lastOrNull { measured(it.rssi) }?.rssi

    /**
     * The session's weakest to loudest level, e.g. "-91 … -58 dBm". The kept minimum and maximum
     * win; a side that was never measured falls back to the measured samples of [history].
     */
    fun sessionRange(min: Int, max: Int, history: List<RssiSample>): String {
        val heard = history.map { it.rssi }.filter(::measured)
        val lo = min.takeIf(::measured) ?: heard.minOrNull()
        val hi = max.takeIf(::measured) ?: heard.maxOrNull()
        if (lo == null || hi == null) return LanguageText.text("ui.rssi.not.available")
        return if (lo == hi) "$lo dBm" else "${minOf(lo, hi)} … ${maxOf(lo, hi)} dBm"
    }
}
