/*
 * Carries the result of TakGnss.plan: the track to keep, and what, if anything, to send.
 */
package app.veltaza.domain

data class TakGnssAction(
    val track: TakGnssTrack? = null,
    val plot: TakGnssPlot? = null,
    val remarks: String = "",
    val staleMs: Long = 0L,
    val send: Boolean = false,
    val clearAll: Boolean = false,
)
