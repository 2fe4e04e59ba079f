package app.veltaza.ui

import app.veltaza.radio.GnssReading
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the location flow to each reading's status line. */
class GnssStatusFlow(private val upstream: Flow<GnssReading>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Values reach the collector in the same order the upstream readings arrive.
        upstream.collect(GnssStatusCollector(collector))
    }
}
