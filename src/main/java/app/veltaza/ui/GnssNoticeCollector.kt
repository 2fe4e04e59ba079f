/*
 * Turns a flow of readings into a flow of notices by emitting each reading's notice downstream
 * unchanged, in arrival order.
 */
package app.veltaza.ui

import app.veltaza.domain.GnssNotice
import app.veltaza.radio.GnssReading
import kotlinx.coroutines.flow.FlowCollector

/** Forwards each reading's gnss notice. */
class GnssNoticeCollector(
    private val collector: FlowCollector<GnssNotice?>,
) : FlowCollector<GnssReading> {
    override suspend fun emit(value: GnssReading) {
        collector.emit(value.notice)
    }
}
