package app.veltaza.ui

import app.veltaza.domain.GpsSample
import app.veltaza.domain.RssiSample

/**
 * Packs the key, time, index, RSSI samples and GPS samples into an untyped array in that order, so
 * callers must read them by position.
 */
class VeltazaViewModelHunt {
    operator fun invoke(
        key: String,
        timeMs: Long,
        index: Int,
        rssi: List<RssiSample>,
        gps: List<GpsSample>
    ): Array<Any?> = arrayOf(key, timeMs, index, rssi, gps)
}
