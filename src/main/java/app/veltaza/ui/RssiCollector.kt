/*
 * Feeds the hunt view from a key and sighting pair. It arms the hunt RSSI for recently heard
 * subjects, adds one trend sample per new lastSeen and raises the peak RSSI.
 */
package app.veltaza.ui

import app.veltaza.domain.Rssi
import app.veltaza.domain.RssiSample
import app.veltaza.domain.Sighting

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class RssiCollector(
    private val model: VeltazaViewModel,
) : FlowCollector<Pair<String?, Sighting?>> {
    override suspend fun emit(value: Pair<String?, Sighting?>) {
        val (myKey, subject) = value
        if (myKey == null || subject == null) return
        val rssi = Rssi.lastMeasured(subject.rssi, subject.rssiHistory) ?: return
        val now = System.currentTimeMillis()
        // only a sighting heard within the last 8 s arms the hunt RSSI
        if (now - subject.lastSeen <= 8_000) {
            model.app.armHuntRssi(rssi, now)
        }
        // trend = the subject's stamped last-heard samples. Only a
        // genuinely new timestamp gets a point; the trend keeps the
        // most recent 120 points.
        if (model.huntSamples.value.lastOrNull()?.let { subject.lastSeen <= it.at } == true
        ) {
            // A lastSeen of 5000 against a newest sample at 5000 adds nothing and leaves the peak
            // unchanged.
            return
        }
        val sample = RssiSample(subject.lastSeen, rssi)
        // With 120 samples held, a new sample evicts the oldest.
        model.huntSamples.update { (it + sample).takeLast(120) }
        if (rssi > model.huntPeakRssi.value) model.huntPeakRssi.value = rssi
    }
}
