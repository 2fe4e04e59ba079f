package app.veltaza.domain

/** Feed telemetry for the TAK feed: the numbers and the one-line outcome of the last tick. */
data class TakFeedStatus(
    /** when the last tick ran (ms); 0 = never */
    val at: Long = 0L,
    /** UAS(s) sent last tick */
    val sent: Int = 0,
    /** UAS(s) taken off the feed last tick */
    val gone: Int = 0,
    /** currently on the TAK feed */
    val onFeed: Int = 0,
    /** where the tick went: host:port or the offline reason */
    val dest: String = "",
    /** null = shipped; else why */
    val error: String? = null,
    /** whether the feed is currently paused */
    val paused: Boolean = false,
    /** extra failure detail; empty when there is none */
    val detail: String = "",
)
