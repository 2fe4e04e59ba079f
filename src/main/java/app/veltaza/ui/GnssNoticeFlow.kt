package app.veltaza.ui

import app.veltaza.domain.GnssNotice
import app.veltaza.radio.GnssReading
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the location flow to each reading's gnss notice. */
class GnssNoticeFlow(private val upstream: Flow<GnssReading>) : Flow<GnssNotice?> {
    /**
     * Every collect call starts its own upstream collection, so each collector gets its own pass.
     */
    override suspend fun collect(collector: FlowCollector<GnssNotice?>) {
        upstream.collect(GnssNoticeCollector(collector))
    }
}
