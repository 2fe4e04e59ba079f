package app.veltaza

import android.app.Application
import android.content.Intent
import app.veltaza.crash.CrashNotes
import app.veltaza.data.ConfigStore
import app.veltaza.domain.BatteryFloorLive
import app.veltaza.domain.TrackerMonitor
import app.veltaza.domain.TrackerWatch
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The application: holds what lives as long as the process (the settings and catalog, the radios'
 * findings, the tracker watch, the crash note) and is shared by the screen, the scan service and
 * the automation service.
 */
class VeltazaApp : Application(), ExitHost {

    /** Work that outlives any screen, on the main thread unless a job moves off it. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    lateinit var config: ConfigStore
        private set

    val tracker = TrackerMonitor()

    private val _batteryFloor = MutableStateFlow(BatteryFloorLive())

    /** The battery floor's last evaluation, which throttles scanning when the battery runs low. */
    val batteryFloor: StateFlow<BatteryFloorLive> = _batteryFloor.asStateFlow()

    /** The crash note left by the last run, shown instead of the app until dismissed. */
    var pendingCrash: CrashNotes.Pending? = null
        private set

    /** How many screens are started; the tracker shade shows only while none is. */
    private var uiCount = 0

    override fun onCreate() {
        super.onCreate()
        CrashNotes.install(this)
        pendingCrash = CrashNotes.pending(this)
        config = ConfigStore(this)
    }

    fun dismissCrashNote() {
        val crash = pendingCrash ?: return
        CrashNotes.dismiss(this, crash.exitAt)
        pendingCrash = null
    }

    fun uiStarted() {
        uiCount++
    }

    fun uiStopped() {
        if (uiCount > 0) uiCount--
    }

    /** True while a screen of the app is started. */
    val uiVisible: Boolean get() = uiCount > 0

    /** Shows the tracker notice in the shade while no screen is started, and clears it otherwise. */
    fun syncTrackerShade(notice: TrackerWatch.Notice?) {
        TrackerShade.sync(this, if (uiVisible || !config.settings.trackerShade) null else notice)
    }

    /** Starts scanning after boot when the boot switch is on and the radios may be used. */
    fun startScanIfBootSwitchOn() {
        if (!config.settings.scanOnBoot || !RadioPermissions.granted(this)) return
        startForegroundService(Intent(this, ScanService::class.java))
    }

    override fun requestExit(): Boolean = MainActivity.closeScreen()

    // Each part of the app adds what it keeps below its line.

    // --- Scanning ---

    // --- Sits, path, places and aircraft ---

    // --- Exports and automation ---

    // --- Settings (maps, GNSS, cells) ---

    // --- Settings (catalog, language, TAK, bookmarks, status) ---
}
