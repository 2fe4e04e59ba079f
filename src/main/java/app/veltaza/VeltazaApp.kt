package app.veltaza

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.veltaza.domain.Rssi
import app.veltaza.crash.CrashNotes
import app.veltaza.data.ConfigStore
import app.veltaza.data.GnssProfileStore
import app.veltaza.data.LogStore
import app.veltaza.domain.BatteryFloorLive
import app.veltaza.domain.FloodBurst
import app.veltaza.domain.PairingFlood
import app.veltaza.domain.RadioKind
import app.veltaza.domain.TrackerMonitor
import app.veltaza.domain.TrackerWatch
import app.veltaza.domain.signatureIds
import app.veltaza.radio.DeviceList
import app.veltaza.radio.GnssReading
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File
import app.veltaza.data.GnssRawFiles
import app.veltaza.data.MapKeyStore
import app.veltaza.data.OfflineMapStore
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.FlockLatch
import app.veltaza.domain.GnssRawCommand
import app.veltaza.domain.GnssRawFormat
import app.veltaza.domain.GnssRawMode
import app.veltaza.domain.GnssRawSample
import app.veltaza.domain.GnssRawSession
import app.veltaza.domain.alertsFor
import app.veltaza.domain.anySensorAlert
import app.veltaza.domain.spokenAlert
import app.veltaza.radio.FixFeed
import app.veltaza.radio.GnssRawRead
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.veltaza.data.load
import app.veltaza.data.AssetLanguageFiles
import app.veltaza.data.LanguageStore
import app.veltaza.data.TrackerPassFile
import java.util.Locale
import app.veltaza.data.TrustedNetworkStore
import app.veltaza.domain.CotEvent
import app.veltaza.domain.Geo
import app.veltaza.domain.TakDefaults
import app.veltaza.domain.TakFeedStatus
import app.veltaza.domain.TakInstall
import app.veltaza.domain.TakPublish
import app.veltaza.domain.TakSent
import app.veltaza.domain.TakBirth
import app.veltaza.domain.TakLoopbackFacts
import app.veltaza.domain.trustedOpt
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.DatagramSocket
import kotlinx.coroutines.withContext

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
        scope.launch { sits.load() }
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

    /** The radios heard, each matched against the signatures of the current catalog. */
    val devices = DeviceList { s -> signatureIds(s, config.fleets) }

    /** The log of heard rows, as the logging settings ask. */
    val logs: LogStore by lazy { LogStore(File(filesDir, "logs")) { config.settings } }

    val pairingFlood = PairingFlood(RadioKind.BLE)
    val wifiFlood = PairingFlood(RadioKind.WIFI)

    /** Both radios' flood bursts, oldest first. */
    fun floodBursts(): List<FloodBurst> = (pairingFlood.bursts() + wifiFlood.bursts()).sortedWith(FloodBurstAtComparator())

    /** The GNSS watch's status line and notice, as the scan service last read them. */
    val gnssReading = MutableStateFlow(GnssReading())

    internal var fix: Location? = null
        private set

    /** The phone's last fix as latitude and longitude, or null without one. */
    fun currentFix(): Pair<Double, Double>? = fix?.let { it.latitude to it.longitude }

    /** Takes the freshest fix the phone already has, once location may be read. */
    fun refreshFix() {
        if (!RadioPermissions.granted(this)) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val best = manager.getProviders(true)
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
        if (best != null) fix = best
    }

    /** Records a fix the scan service receives, for the tags, the tracker watch and the GNSS watch. */
    fun onFix(location: Location) {
        fix = location
        fixHeard(location)
    }

    /** Recent speeds, for the tracker watch's pass-by rule. */
    internal val speed = app.veltaza.domain.SpeedHold()

    /** When the tracker watch last polled the radios heard. */
    internal var trackersPolledAt = 0L

    /** Keys of the radios a watch alert is raised for, as they alert; the screen flashes them. */
    val alerts = kotlinx.coroutines.flow.MutableSharedFlow<String>(extraBufferCapacity = 64)

    /** How alerts reach the user: beep, voice, vibration and notifications. */
    val reach by lazy { app.veltaza.alert.AlertReach(this) }

    internal val watchAlerts by lazy { app.veltaza.alert.WatchAlerts(this) }

    /** The GNSS watch: the engine's state and mock fixes, with its findings for the debrief. */
    val gnss = app.veltaza.radio.GnssWatch()

    /** The cell book of the cell watch, fed by the scan service's cell readings. */
    val cells: app.veltaza.data.CellStore by lazy {
        app.veltaza.data.CellStore(File(filesDir, "cells.json"), scope).apply { load(); startFlusher() }
    }

    /** The battery floor's latest evaluation, as the scan service made it. */
    fun onBattery(live: BatteryFloorLive) {
        _batteryFloor.value = live
    }

    // --- Detail and hunt ---

    /** When the hunted radio was last heard, and how loud: the BLE scan runs at full pace while it is heard. */
    @Volatile var huntRssiAt = 0L
        private set
    @Volatile var huntRssi = Rssi.UNMEASURED
        private set

    /** A fresh reading of the hunted radio keeps the BLE scan at full pace for [HUNT_ARMED_MS]. */
    fun armHuntRssi(rssi: Int, now: Long) {
        huntRssi = rssi
        huntRssiAt = now
    }

    /** A hunt heard its radio within the last [HUNT_ARMED_MS]. */
    fun huntArmed(now: Long = System.currentTimeMillis()): Boolean = now - huntRssiAt <= HUNT_ARMED_MS

        // --- Sits, path, places and aircraft ---

    /** The sits: the open one, fed by every hearing and fix, and the saved ones. */
    val sits by lazy { app.veltaza.data.SitStore(filesDir) }

    /** What the collectors did over the last day, noted each scan tick; the open sit keeps its part. */
    val collection by lazy { app.veltaza.data.CollectionStore(File(filesDir, "collection.json")) }

    /** The places where trackers and aircraft were heard, for the places report, the tracker watch and the debrief. */
    val places: app.veltaza.data.PlaceStore by lazy {
        app.veltaza.data.PlaceStore(File(filesDir, "places.json")).apply { load(); startFlusher(scope) }
    }

    /** The Remote ID aircraft heard, with their flights, for the aircraft report. */
    val aircraft: app.veltaza.data.AircraftStore by lazy {
        app.veltaza.data.AircraftStore(File(filesDir, "aircraft.json")).apply { load(); startFlusher(scope) }
    }

    // --- Exports and automation ---

    /** The sit export kind last chosen, by name, for [endOpenSit]; null until one is chosen. */
    var sitExportKindSaved: String?
        get() = getSharedPreferences("exports", Context.MODE_PRIVATE).getString("sitExportKind", null)
        set(value) { getSharedPreferences("exports", Context.MODE_PRIVATE).edit().putString("sitExportKind", value).apply() }

    /** Opens a sit named [name] for another app; false when a sit is already open. */
    suspend fun startNamedSit(name: String): Boolean = sits.start(name)

    /**
     * Ends the open sit for another app. With "Save the sit when it ends" on, the sit is written
     * into the automation folder in the kind last used for a sit, and its file and format come back.
     */
    suspend fun endOpenSit(): app.veltaza.domain.Automation.ClosedSit {
        val sit = sits.end() ?: return app.veltaza.domain.Automation.ClosedSit(false)
        val kind = (if (config.settings.exportSitOnEnd) app.veltaza.domain.Automation.sitExportOnClose(true, sitExportKindSaved) else null)
            ?: return app.veltaza.domain.Automation.ClosedSit(true)
        val now = System.currentTimeMillis()
        val bytes = runCatching {
            app.veltaza.domain.AutomationExport.sitBytes(
                kind = kind, devices = sit.radios.map { it.toSighting() }, path = sit.operatorPath, gnss = sit.gnss,
                fleets = config.fleets, watchlist = config.watchlist, radios = app.veltaza.domain.LogExportRadios.BOTH,
                versionName = BuildConfig.VERSION_NAME,
                deviceInfo = "model=${android.os.Build.MODEL},release=${android.os.Build.VERSION.RELEASE},device=${android.os.Build.DEVICE}",
                now = now, tag = config.takInstallTag, callsign = config.settings.takCallsign, sitName = sit.summary.name,
                collection = sit.collection, from = sit.summary.startAt, to = sit.summary.endAt ?: now,
                omitKeys = app.veltaza.domain.RadioBookmarks.exportOmitKeys(config.config.value.exportOmitMine, config.watchlist),
            )
        }.getOrNull() ?: return app.veltaza.domain.Automation.ClosedSit(true)
        val stamp = java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(java.util.Date(now))
        val folder = File(getExternalFilesDir(null) ?: filesDir, "automation").apply { mkdirs() }
        val out = File(folder, app.veltaza.domain.SitExport.suggestedName(kind, sit.summary.name, stamp))
        kotlinx.coroutines.withContext(Dispatchers.IO) { out.writeBytes(bytes) }
        return app.veltaza.domain.Automation.ClosedSit(true, out.absolutePath, app.veltaza.domain.Automation.formatName(kind))
    }

    /** The Remote ID swarm watch's bursts, which the debrief lists. */
    val remoteIdSwarm = app.veltaza.domain.RemoteIdSwarm()

    /** The drone-near rule's marks, which the debrief lists. */
    val droneNear = app.veltaza.domain.DroneNear()

    fun droneNearMarks(): List<app.veltaza.domain.DroneNearMark> = droneNear.marks()

    // --- Drones and quiet radios ---

    /** The Remote ID emergency watch, run with the drone watches on the scan's tick. */
    val remoteIdEmergency = app.veltaza.domain.RemoteIdEmergency()

    /** The alerts of marked radios that go quiet, on the scan's tick. */
    internal val quietAlerts by lazy { app.veltaza.alert.QuietAlerts(this) }

    // --- Settings (maps, GNSS, cells) ---

    /** This phone's GNSS calibration, which tunes the GNSS warnings. */
    val gnssProfiles: GnssProfileStore by lazy { GnssProfileStore(this) }

    /** The keys for the map services that need one. */
    val mapKeys: MapKeyStore by lazy { MapKeyStore(File(filesDir, "map-keys.json")) }

    /** The imported MBTiles maps. */
    val offlineMaps: OfflineMapStore by lazy { OfflineMapStore.create(this) }

    /** The known cameras of the layers that are on, loaded from the saved lists by [syncFlock]. */
    val flockIndex = FlockIndex()

    /** Bumped by every load [syncFlock] starts, so an older one that ends late changes nothing. */
    @Volatile var flockLoadGen = 0

    val _flockRevision = MutableStateFlow(0)

    /** The index's revision once a load has replaced it, for the maps to redraw their cameras. */
    val flockRevision: StateFlow<Int> = _flockRevision.asStateFlow()

    /**
     * Loads the saved camera lists of the layers that are on into [flockIndex], off the main
     * thread; with both layers off it empties the index. [force] reloads lists already loaded.
     */
    fun syncFlock(force: Boolean) {
        val s = config.settings
        val gen = ++flockLoadGen
        if (!s.flockLayer && !s.sensorLayer) {
            flockIndex.clear()
            _flockRevision.value = flockIndex.revision
            return
        }
        if (!force && flockIndex.loaded && flockLayers == (s.flockLayer to s.sensorLayer)) return
        flockLayers = s.flockLayer to s.sensorLayer
        scope.launch(Dispatchers.IO) { syncFlockCameras(s.flockLayer, s.sensorLayer, gen) }
    }

    /** The layers the index was last loaded for. */
    private var flockLayers = false to false

    private val cameraLatch = FlockLatch()

    /** What the voice said for the camera ahead, until the next one; null before any. */
    val cameraAhead = MutableStateFlow<String?>(null)

    /**
     * Alerts for a known camera ahead on the phone's course, once per approach, for the kinds
     * whose alert is on, by voice and to the alert feed; cameras within 200 m of it share the one
     * alert.
     */
    fun checkCameras(fix: Location) {
        val s = config.settings
        if (!s.anySensorAlert() || !flockIndex.hasCameras()) return
        val nearby = flockIndex.near(fix.latitude, fix.longitude, 1_000.0).filter { s.alertsFor(it.kind) }
        val course = if (fix.hasBearing()) fix.bearing.toDouble() else Double.NaN
        val speed = if (fix.hasSpeed()) fix.speed.toDouble() else null
        val hit = cameraLatch.consider(fix.latitude, fix.longitude, course, speed, nearby, radius = 200.0) ?: return
        val line = spokenAlert(hit.hit, hit.cameras)
        cameraAhead.value = line
        reach.say(line)
        feed(app.veltaza.domain.AlertFeed.radioEvent(app.veltaza.domain.AlertFeed.KIND_CAMERA, line, System.currentTimeMillis()))
    }

    /** The raw GNSS recordings, kept apart from the log. */
    val gnssRaw: GnssRawFiles by lazy { GnssRawFiles(File(filesDir, "gnss-raw")) }

    private val gnssRawSession = GnssRawSession()

    /**
     * Feeds one raw sample to the recorder: a GNSS interference hit opens a recording with the
     * minute before it, which goes on until the tail after the hit; privacy mode drops it.
     */
    fun recordGnss(sample: GnssRawSample) {
        val s = config.settings
        val mode = when {
            s.demoMode -> GnssRawMode.PRIVACY
            s.gnssRawLog && s.gnssMonitor -> GnssRawMode.RECORD
            else -> GnssRawMode.OFF
        }
        val episode = gnssReading.value.notice?.let { !it.ended } == true
        when (val command = gnssRawSession.onSample(sample, episode, mode)) {
            is GnssRawCommand.Open -> {
                if (!gnssRaw.open(sample.wallMs, GnssRawFormat.header())) gnssRawSession.failOpen()
                else command.samples.forEach { gnssRaw.write(GnssRawFormat.body(it)) }
            }
            is GnssRawCommand.Append -> gnssRaw.write(GnssRawFormat.body(command.sample))
            GnssRawCommand.Close -> gnssRaw.close()
            GnssRawCommand.Drop -> gnssRaw.abort()
            GnssRawCommand.None -> Unit
        }
    }

    private val fixFeed by lazy {
        FixFeed(this, { fix ->
            checkCameras(fix)
            recordGnss(GnssRawRead.fix(fix, fix.time))
        }, { event -> recordGnss(GnssRawRead.measurements(event, System.currentTimeMillis())) })
    }

    private var settingsWatch: Job? = null

    /**
     * Follows the settings from now on: loads the camera layers that are on, and listens to the
     * GPS while a camera alert or the raw GNSS recording needs it. Called again, it does nothing.
     */
    fun watchSettings() {
        if (settingsWatch != null) return
        settingsWatch = scope.launch {
            launch { config.config.map { it.settings.flockLayer to it.settings.sensorLayer }.distinctUntilChanged().collect { syncFlock(false) } }
            launch {
                config.config.map { it.settings }.distinctUntilChanged().collect { s ->
                    val raw = s.gnssRawLog && s.gnssMonitor && !s.demoMode
                    fixFeed.follow(on = s.anySensorAlert() || raw, raw = raw)
                }
            }
        }
    }

    // --- Settings (catalog, language, TAK, bookmarks, status) ---

    /** The language choice and an imported pack, read once and resolved against the phone's locale. */
    val language: LanguageStore by lazy {
        LanguageStore(File(filesDir, "language.json"), AssetLanguageFiles(assets)).also { it.load(Locale.getDefault()) }
    }

    /** The trusted Wi-Fi networks. */
    val trusted: TrustedNetworkStore by lazy { TrustedNetworkStore(File(filesDir, "trusted.json"), scope).also { it.load(); it.startFlusher() } }

    /** How the TAK feed's last tick went. */
    val takStatus = MutableStateFlow(TakFeedStatus())

    /** What the TAK feed last sent under each uid, for its pacing. */
    private val takSent = HashMap<String, TakSent>()
    private var takWatch: Job? = null

    /** Whether the feed's socket is open, and the network the phone was on when it opened. */
    val takSocket = MutableStateFlow(TakLoopbackFacts())

    /** The feed's socket, kept while the feed is on, unpaused, with one destination. */
    private var takLink: DatagramSocket? = null

    /** Opens the feed's socket to [host], noting the network the phone is on. */
    private fun openTak(host: String): DatagramSocket = TakPublish.open(host).also { link ->
        val cm = getSystemService(ConnectivityManager::class.java)
        val caps = cm?.activeNetwork?.let(cm::getNetworkCapabilities)
        val birth = when {
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> TakBirth.WIFI
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> TakBirth.ETHERNET
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> TakBirth.CELLULAR
            else -> TakBirth.NONE
        }
        takSocket.value = TakLoopbackFacts(open = true, birth = birth)
    }

    /**
     * Feeds the TAK destination the settings name while the feed is on: each sighting the
     * settings put on the feed, again once it moved [TakDefaults.MOVE_M] or after
     * [TakDefaults.MIN_INTERVAL_MS], at most [TakDefaults.MAX_PER_TICK] a tick, and with
     * settings.trustedTak, the trusted networks' pins and retractions; paused, sending nothing,
     * while privacy mode is on. Called again, it does nothing.
     */
    fun watchTak() {
        if (takWatch != null) return
        takWatch = scope.launch {
            // The feed turning off, pausing or changing its destination closes its socket.
            launch {
                config.config.map { it.settings.run { Triple(takEnabled && !demoMode, takHost, takPort) } }.distinctUntilChanged().collect {
                    takLink?.close()
                    takLink = null
                    takSocket.value = TakLoopbackFacts()
                }
            }
            devices.devices.collect { list ->
                val c = config.config.value
                val s = c.settings
                if (!s.takEnabled) return@collect
                // Privacy mode pauses the feed: nothing leaves the phone.
                if (s.demoMode) {
                    takStatus.value = takStatus.value.copy(paused = true)
                    return@collect
                }
                val now = System.currentTimeMillis()
                val tag = c.takInstallTag
                val reporter = TakInstall.callsign(s.takCallsign, tag)
                val due = list.mapNotNull { TakPublish.marker(it, s, c.watchlist, tag) }.filter { m ->
                    val last = takSent[m.uid]
                    last == null || now - last.at >= TakDefaults.MIN_INTERVAL_MS || Geo.meters(last.lat, last.lon, m.lat, m.lon) >= TakDefaults.MOVE_M
                }.take(TakDefaults.MAX_PER_TICK)
                val plan = trusted.planCot(s.trustedOpt(), s.trustedTak, now)
                if (due.isEmpty() && plan.xml.isEmpty()) return@collect
                val events = plan.xml + due.map { m ->
                    val face = CotEvent.face(m.device, c.fleets, c.watchlist, m.advertised, tag, via = TakInstall.viaLine(m.uid, tag, reporter))
                    CotEvent.render(m.uid, face, m.lat, m.lon, now, TakDefaults.STALE_MS)
                }
                val dest = "${s.takHost}:${s.takPort}"
                val held = takLink
                var fresh: DatagramSocket? = null
                val error = withContext(Dispatchers.IO) { runCatching { TakPublish.send(held ?: openTak(s.takHost).also { fresh = it }, s.takHost, s.takPort, events) }.exceptionOrNull() }
                fresh?.let { link ->
                    val live = config.config.value.settings
                    if (live.takEnabled && !live.demoMode && live.takHost == s.takHost && live.takPort == s.takPort) {
                        takLink = link
                    } else {
                        link.close()
                        takSocket.value = TakLoopbackFacts()
                    }
                }
                if (error == null) {
                    due.forEach { takSent[it.uid] = TakSent(it.uid, it.deviceKey, now, it.lat, it.lon, it.device.rssi) }
                    trusted.commitCot(plan)
                }
                takStatus.value = TakFeedStatus(at = now, sent = if (error == null) events.size else 0, onFeed = takSent.size, dest = dest, error = error?.message ?: error?.toString())
            }
        }
    }

    /** The tracker-pass trace, shared from the tracker settings. */
    val trackerPass: TrackerPassFile by lazy { TrackerPassFile(File(filesDir, "tracker/" + TrackerPassFile.NAME)) }
}

/** How long a reading of the hunted radio keeps the BLE scan at full pace. */
private const val HUNT_ARMED_MS = 8_000L
