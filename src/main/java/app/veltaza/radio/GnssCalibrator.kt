package app.veltaza.radio

import android.content.Context
import android.location.GnssStatus
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import app.veltaza.domain.GnssCalAttempt
import app.veltaza.domain.GnssCalFix
import app.veltaza.domain.GnssEpoch
import kotlinx.coroutines.delay

/**
 * One calibration's readings: while [collect] runs, every satellite status report becomes an
 * epoch (the C/N0 of each satellite used or tracked) and every GPS fix a calibration fix.
 */
class GnssCalibrator(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Listens for [seconds], telling [onSecond] how many are left each second, and returns what
     * it heard; null when the receiver cannot be listened to (no permission, location off).
     */
    suspend fun collect(seconds: Int, onSecond: (Int) -> Unit): GnssCalAttempt? {
        val epochs = ArrayList<GnssEpoch>()
        val fixes = ArrayList<GnssCalFix>()
        val status = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(s: GnssStatus) {
                val cn0 = (0 until s.satelliteCount).map { s.getCn0DbHz(it).toDouble() }.filter { it > 0.0 }
                epochs += GnssEpoch(SystemClock.elapsedRealtime(), cn0, agcDb = null)
            }
        }
        val listener = LocationListener { l ->
            fixes += GnssCalFix(SystemClock.elapsedRealtime(), l.accuracy, l.speed, l.latitude, l.longitude)
        }
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return null
        val started = SystemClock.elapsedRealtime()
        val listening = runCatching {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1_000L, 0f, listener, Looper.getMainLooper())
            manager.registerGnssStatusCallback(status, null)
        }.isSuccess
        if (!listening) {
            manager.removeUpdates(listener)
            return null
        }
        try {
            for (left in seconds downTo 1) {
                onSecond(left)
                delay(1_000L)
            }
        } finally {
            manager.removeUpdates(listener)
            manager.unregisterGnssStatusCallback(status)
        }
        return GnssCalAttempt(epochs.toList(), fixes.toList(), started, SystemClock.elapsedRealtime())
    }
}
