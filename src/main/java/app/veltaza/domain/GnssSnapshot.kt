package app.veltaza.domain

/** Displayable GNSS state for one cycle. */
data class GnssSnapshot(
    val statusLine: String,
    val bandLines: List<String>,
    val lives: List<GnssLive>,
    val marks: List<GnssMark>,
    val agcSeen: Boolean,
    val armed: Boolean,
    /** Baseline cells learned so far. */
    val learned: Int,
)
