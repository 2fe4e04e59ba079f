package app.veltaza.radio

import android.content.Context
import android.location.GnssMeasurementsEvent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * The phone's GPS fixes, and its raw GNSS measurements while [raw] is asked for, handed to
 * [onFix] and [onMeasurements] on the main thread while started. Without location permission it
 * stays silent.
 */
class FixFeed(
    context: Context,
    private val onFix: (Location) -> Unit,
    private val onMeasurements: (GnssMeasurementsEvent) -> Unit,
) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val fixes = LocationListener { onFix(it) }
    private val measurements = object : GnssMeasurementsEvent.Callback() {
        override fun onGnssMeasurementsReceived(event: GnssMeasurementsEvent) = onMeasurements(event)
    }
    private var fixing = false
    private var measuring = false

    /** Starts or stops the fixes, and the measurements with them when [raw]. */
    fun follow(on: Boolean, raw: Boolean) {
        if (on != fixing) {
            fixing = on && runCatching {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_MS, 0f, fixes, Looper.getMainLooper())
            }.isSuccess
            if (!on) manager.removeUpdates(fixes)
        }
        val wantRaw = on && raw
        if (wantRaw != measuring) {
            measuring = wantRaw && runCatching { manager.registerGnssMeasurementsCallback(measurements, null) }.getOrDefault(false)
            if (!wantRaw) manager.unregisterGnssMeasurementsCallback(measurements)
        }
    }

    private companion object {
        const val FIX_MS = 1_000L
    }
}
