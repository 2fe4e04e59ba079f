package app.veltaza.domain

/**
 * The live watch: the active suspicion, its running onset, and how it was reached.
 */
data class GnssLive(
    val kind: GnssKind,
    val confidence: GnssConfidence,
    val startedWall: Long,
    val detail: String,
    val adapted: Boolean,
    val rose: Boolean,
    val why: String = "",
    val numbers: String = "",
)
