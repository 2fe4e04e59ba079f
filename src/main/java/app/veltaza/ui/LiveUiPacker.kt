package app.veltaza.ui

import app.veltaza.ArrivalsState
import app.veltaza.domain.Fleet

/** Packs the text, fleet, arrivals state and current time into one array;
 *  the last input is ignored. */
private class LiveUiPacker : (String, Fleet, ArrivalsState, Long, Int) -> Array<Any> {
    /**
     * Always four elements: query, fleet, arrivals and nowMs at indices 0 to 3.
     */
    override fun invoke(
        query: String,
        fleet: Fleet,
        arrivals: ArrivalsState,
        nowMs: Long,
        unused: Int,
    ): Array<Any> = arrayOf(query, fleet, arrivals, nowMs)
}
