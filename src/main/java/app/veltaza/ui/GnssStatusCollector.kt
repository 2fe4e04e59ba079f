/*
 * Passes each reading's status line to the downstream collector unchanged, in the order the
 * readings arrive.
 */
package app.veltaza.ui

import app.veltaza.radio.GnssReading
import kotlinx.coroutines.flow.FlowCollector

/** Forwards each reading's status line. */
class GnssStatusCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<GnssReading> {
    override suspend fun emit(value: GnssReading) {
        collector.emit(value.statusLine)
    }
}
