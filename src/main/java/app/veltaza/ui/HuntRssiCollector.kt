package app.veltaza.ui

import app.veltaza.domain.Rssi
import app.veltaza.domain.RssiSample
import app.veltaza.domain.Sighting

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Land each **new, measured** RSSI reading on the hunted device.
 *
 * Sightings without a measured reading, and readings not newer than the last sample, are skipped.
 * Samples are kept to the most recent 120, and the peak reading is tracked alongside.
 */
class HuntRssiCollector(private val model: VeltazaViewModel) : FlowCollector<Pair<String?, Sighting?>> {
    override suspend fun emit(value: Pair<String?, Sighting?>) {
        val (key, sighting) = value
        if (key == null || sighting == null) return
        // No measured reading means there is nothing to arm or plot, so the emission is dropped.
        val dbm = Rssi.lastMeasured(sighting.rssi, sighting.rssiHistory) ?: return
        // Only a sighting seen within the last 8 seconds arms the hunt radio.
        val now = System.currentTimeMillis()
        // lastSeen is compared against currentTimeMillis, so it must be epoch milliseconds.
        if (now - sighting.lastSeen <= 8_000L) model.app.armHuntRssi(dbm, now)
        // The snapshot can repeat; a sighting not newer than the last sample adds nothing.
        val prev = model.huntSamples.value.lastOrNull()
        // Equal timestamps are rejected too, keeping samples strictly increasing in time.
        if (prev != null && sighting.lastSeen <= prev.at) return
        // With 120 samples held, adding a 121st drops the oldest.
        model.huntSamples.update { (it + RssiSample(sighting.lastSeen, dbm)).takeLast(120) }
        // The peak only ever rises here.
        if (dbm > model.huntPeakRssi.value) model.huntPeakRssi.value = dbm
    }
}
