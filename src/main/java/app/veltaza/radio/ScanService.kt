package app.veltaza.radio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.GnssStatus
import android.location.LocationListener
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.veltaza.R
import app.veltaza.VeltazaApp
import app.veltaza.hearBle
import app.veltaza.hearWifi
import app.veltaza.noteCollection
import app.veltaza.onGnssStatus
import app.veltaza.pollTrackers
import app.veltaza.tickDrones
import app.veltaza.tickCells
import app.veltaza.domain.BatteryFloor
import app.veltaza.domain.BatteryFloorLive
import app.veltaza.domain.BatteryFloorStep
import app.veltaza.domain.BatterySample
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ScanIntensity
import app.veltaza.domain.ScanRadioFacts
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The foreground service that keeps the radios scanning while the app is in the background; the
 * manifest names it, the screen and the automation intents start and stop it. It reads the radios
 * through Android's own API: BLE advertisements from the LE scanner, Wi-Fi scan results on a
 * timer, the phone's fixes and the GNSS engine's state from the location manager, and every few
 * seconds the rest (the cells, the battery floor, radios gone quiet, the tracker watch, the drone
 * watches, the quiet alerts, the collection spans). What it hears goes to the application, which
 * keeps it. The pace follows the scan intensity, slowed to Battery saver or stopped by the battery
 * floor.
 */
class ScanService : LifecycleService() {

    private val app get() = application as VeltazaApp

    private var scanner: BluetoothLeScanner? = null

    /** The scan mode the running BLE scan was started with; -1 while none runs. */
    private var bleMode = -1

    /** After a failed BLE scan, no new one before this time. */
    private var bleRetryAt = 0L

    /** When the last Wi-Fi scan was asked for. */
    private var wifiAskedAt = 0L
    private var poll: Job? = null
    private var locating = false
    private var gnssWatching = false

    private val ble = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = app.hearBle(result)

        override fun onBatchScanResults(results: MutableList<ScanResult>) = results.forEach(app::hearBle)

        override fun onScanFailed(errorCode: Int) {
            bleMode = -1
            bleRetryAt = System.currentTimeMillis() + BLE_RETRY_MS
            // Android parks an app that starts scans too often; any other failure is retried.
            val parked = errorCode == SCAN_FAILED_SCANNING_TOO_FREQUENTLY
            app.devices.radio { it.copy(bleRunning = false, bleParked = parked, bleRetrying = !parked) }
        }
    }

    private val wifiResults = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val wifi = getSystemService(WifiManager::class.java) ?: return
            // False when Android refused the scan and handed back the previous results.
            val fresh = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)
            app.devices.radio { it.copy(wifiWaitingOnOs = !fresh, lastWifiScanAt = System.currentTimeMillis()) }
            app.hearWifi(runCatching { wifi.scanResults }.getOrNull().orEmpty(), fresh)
        }
    }

    private val fixes = LocationListener { app.onFix(it) }

    private val gnssStatus = object : GnssStatus.Callback() {
        override fun onStarted() = app.onGnssStatus(true)

        override fun onStopped() = app.onGnssStatus(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        promote()
        running = true
        if (poll == null) {
            registerReceiver(wifiResults, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            // A silence since the last collection sample shows as unknown in the collection spans.
            app.collection.resume(System.currentTimeMillis())
            poll = lifecycleScope.launch {
                while (true) {
                    if (!tick()) break
                    delay(TICK_MS)
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        poll?.cancel()
        if (poll != null) unregisterReceiver(wifiResults)
        stopBle()
        getSystemService(LocationManager::class.java)?.let { lm ->
            lm.removeUpdates(fixes)
            if (gnssWatching) lm.unregisterGnssStatusCallback(gnssStatus)
        }
        if (gnssWatching) app.onGnssStatus(null)
        app.devices.radio { ScanRadioFacts() }
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /** One pass over the radios; false once the battery floor stops scanning. */
    private fun tick(): Boolean {
        val now = System.currentTimeMillis()
        val settings = app.config.settings
        val floor = batteryFloor()
        if (floor.step == BatteryFloorStep.STOPPED) {
            app.noteCollection(locating, now)
            stoppedByBattery(app.batteryFloor.value.percent)
            stopSelf()
            return false
        }
        val intensity = floor.effective
        scanBle(intensity)
        val wifi = getSystemService(WifiManager::class.java)
        val wifiOn = wifi?.isWifiEnabled == true
        val fast = settings.wifiFastScan && !WifiRadio.osScanThrottled(this)
        val wifiEvery = wifiEveryMs(intensity, fast)
        if (wifi != null && wifiOn && now - wifiAskedAt >= wifiEvery) {
            wifiAskedAt = now
            @Suppress("DEPRECATION")
            val asked = runCatching { wifi.startScan() }.getOrDefault(false)
            if (!asked) app.devices.radio { it.copy(wifiWaitingOnOs = true) }
        }
        app.devices.radio { it.copy(scanning = true, wifiOn = wifiOn) }
        locate(settings.gnssMonitor)
        app.tickCells(CellRadio.read(this), now)
        // A radio is gone once unseen for the stale time, but never between two Wi-Fi scans.
        app.devices.sweep(now, maxOf(settings.staleSec * 1000L, wifiEvery + TICK_MS))
        app.pollTrackers(now)
        app.tickDrones(now)
        app.quietAlerts.tick(now)
        app.noteCollection(locating, now)
        return true
    }

    /** Starts the BLE scan, or starts it again when the pace changed; stops it while Bluetooth is off. */
    @SuppressLint("MissingPermission")
    private fun scanBle(intensity: ScanIntensity) {
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter
        val on = adapter?.isEnabled == true
        val mode = if (app.huntArmed()) ScanSettings.SCAN_MODE_LOW_LATENCY else when (intensity) {
            ScanIntensity.SAVER -> ScanSettings.SCAN_MODE_LOW_POWER
            ScanIntensity.BALANCED -> ScanSettings.SCAN_MODE_BALANCED
            ScanIntensity.PERFORMANCE -> ScanSettings.SCAN_MODE_LOW_LATENCY
        }
        if (!on || mode == bleMode || System.currentTimeMillis() < bleRetryAt) {
            if (!on) stopBle()
            app.devices.radio { it.copy(bleOn = on, bleRunning = on && bleMode >= 0) }
            return
        }
        stopBle()
        val le = adapter!!.bluetoothLeScanner
        val settings = ScanSettings.Builder().setScanMode(mode).apply {
            // Extended advertising carries the PHYs and periodic interval that the list shows.
            if (adapter.isLeExtendedAdvertisingSupported) setLegacy(false).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
        }.build()
        val started = le != null && runCatching { le.startScan(null, settings, ble) }.isSuccess
        if (started) {
            scanner = le
            bleMode = mode
        } else {
            bleRetryAt = System.currentTimeMillis() + BLE_RETRY_MS
        }
        app.devices.radio { it.copy(bleOn = true, bleRunning = started, bleParked = false, bleRetrying = !started) }
    }

    @SuppressLint("MissingPermission")
    private fun stopBle() {
        scanner?.let { runCatching { it.stopScan(ble) } }
        scanner = null
        bleMode = -1
    }

    /** Asks for the phone's fixes once, and follows the GNSS engine while the GNSS watch is on. */
    @SuppressLint("MissingPermission")
    private fun locate(gnssWatch: Boolean) {
        val lm = getSystemService(LocationManager::class.java) ?: return
        if (!locating) {
            locating = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { it in lm.allProviders }
                .map { runCatching { lm.requestLocationUpdates(it, FIX_EVERY_MS, 0f, fixes, Looper.getMainLooper()) }.isSuccess }
                .any { it }
        }
        if (gnssWatch == gnssWatching) return
        if (gnssWatch) {
            gnssWatching = runCatching { lm.registerGnssStatusCallback(gnssStatus, Handler(Looper.getMainLooper())) }.getOrDefault(false)
        } else {
            lm.unregisterGnssStatusCallback(gnssStatus)
            gnssWatching = false
            app.onGnssStatus(null)
        }
    }

    /** Evaluates the battery floor against the battery's last reading and hands it to the application. */
    private fun batteryFloor() = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        .let { battery ->
            val sample = battery?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                BatterySample(if (level < 0 || scale <= 0) -1 else level * 100 / scale, it.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
            }
            val wasSlowed = app.batteryFloor.value.step == BatteryFloorStep.SLOW
            BatteryFloor.evaluate(app.config.settings, sample, wasSlowed).also {
                app.onBattery(BatteryFloorLive(sample?.percent ?: -1, sample?.plugged == true, it.step))
            }
        }

    /** Tells the user that the battery floor stopped scanning, and how to scan again. */
    private fun stoppedByBattery(percent: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(
            STOPPED_ID,
            Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_veltaza)
                .setContentTitle(LanguageText.text("ui.battery.stopped.title"))
                .setContentText(LanguageText.text("ui.battery.stopped.body", mapOf("n" to percent.toString())))
                .build(),
        )
    }

    /** Promotes the service with the richest type the system allows (location while it may). */
    private fun promote() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Scanning", NotificationManager.IMPORTANCE_LOW))
        val note = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_veltaza)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build()
        val choice = chooseForeground(Build.VERSION.SDK_INT) { type ->
            runCatching { startForeground(NOTIF_ID, note, type) }.isSuccess
        }
        if (choice == ForegroundChoice.UNTYPED) startForeground(NOTIF_ID, note)
    }

    companion object {
        private const val CHANNEL = "veltaza_scan"
        private const val NOTIF_ID = 43
        private const val STOPPED_ID = 46
        private const val TICK_MS = 5_000L
        private const val BLE_RETRY_MS = 30_000L
        private const val FIX_EVERY_MS = 5_000L

        @Volatile
        private var running = false

        /**
         * The wait between Wi-Fi scans: about 55, 40 or 30 seconds by intensity, as Settings says,
         * or about 8 when faster scans are on and Android does not throttle them.
         */
        private fun wifiEveryMs(intensity: ScanIntensity, fast: Boolean): Long = when {
            fast -> 8_000L
            intensity == ScanIntensity.SAVER -> 55_000L
            intensity == ScanIntensity.BALANCED -> 40_000L
            else -> 30_000L
        }

        /**
         * Called once the location permission is granted with a screen open: a running service
         * promotes itself again, so that its foreground type takes in location.
         */
        fun includeLocation(context: Context) {
            if (running) context.startForegroundService(Intent(context, ScanService::class.java))
        }
    }
}
