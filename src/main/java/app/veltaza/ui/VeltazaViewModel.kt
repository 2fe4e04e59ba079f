package app.veltaza.ui

import android.app.Application
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.veltaza.BuildConfig
import app.veltaza.ArrivalsState
import app.veltaza.VeltazaApp
import app.veltaza.data.AppUpdateClient
import app.veltaza.data.delete
import app.veltaza.data.deleteAllClosed
import app.veltaza.data.forget
import app.veltaza.data.AppUpdateInstall
import app.veltaza.domain.CollectionHealth
import app.veltaza.domain.CollectionSpan
import app.veltaza.domain.DebriefDoc
import app.veltaza.domain.DebriefPlaces
import app.veltaza.domain.DebriefReport
import app.veltaza.domain.DebriefWindow
import app.veltaza.domain.ExportPick
import app.veltaza.domain.FlockCamera
import app.veltaza.domain.GeoExport
import app.veltaza.domain.GnssMark
import app.veltaza.domain.GpsSample
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.MissionLogEntry
import app.veltaza.domain.PathCameras
import app.veltaza.data.PathTiles
import app.veltaza.domain.SitDebrief
import app.veltaza.domain.SitDiff
import app.veltaza.domain.SitExport
import app.veltaza.domain.SitPathPlot
import app.veltaza.domain.AppUpdate
import app.veltaza.domain.AppUpdateDecision
import app.veltaza.domain.AppUpdatePrompt
import app.veltaza.domain.AppUpdateSkip
import app.veltaza.domain.AppSettings
import app.veltaza.domain.attentionNotes
import app.veltaza.domain.FilterPreset
import app.veltaza.domain.FilterState
import app.veltaza.domain.Fleet
import app.veltaza.domain.Geo
import app.veltaza.domain.GnssNotice
import app.veltaza.domain.GnssPhoneProfile
import app.veltaza.domain.ListLine
import app.veltaza.domain.ListSort
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RuleKind
import app.veltaza.domain.Sighting
import app.veltaza.domain.Sit
import app.veltaza.domain.AircraftHistory
import app.veltaza.domain.MapCameraMarks
import app.veltaza.domain.model
import app.veltaza.domain.SitFile
import app.veltaza.domain.SignatureClass
import app.veltaza.domain.StrengthSort
import app.veltaza.domain.ViewMode
import app.veltaza.domain.SignatureCandidate
import app.veltaza.domain.SignatureListSort
import app.veltaza.domain.WatchTarget
import app.veltaza.domain.keeps
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import app.veltaza.ui.screen.CandidatesState
import app.veltaza.domain.Hunt
import app.veltaza.domain.HuntCue
import app.veltaza.domain.HuntTrack
import app.veltaza.domain.MapFrame
import app.veltaza.domain.MapOverlay
import app.veltaza.domain.Rssi
import app.veltaza.domain.RssiSample
import app.veltaza.huntStartFix
import app.veltaza.dismissGnss
import app.veltaza.ui.screen.HuntState
import app.veltaza.ui.screen.pathDots
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import android.net.Uri
import androidx.core.content.FileProvider
import app.veltaza.domain.BasemapSource
import app.veltaza.domain.MapKey
import app.veltaza.domain.MapKeyProblem
import app.veltaza.data.GnssCalibrationState
import app.veltaza.data.GnssRawRecording
import app.veltaza.data.OfflineMapEntry
import app.veltaza.data.SensorList
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapKeyNotice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.veltaza.data.ImportFileException
import app.veltaza.data.ImportFiles
import app.veltaza.data.LanguageSnapshot
import app.veltaza.data.importFleets
import app.veltaza.data.updateStock
import app.veltaza.domain.LanguagePack
import app.veltaza.domain.LanguageParse
import app.veltaza.domain.SettingsPack
import app.veltaza.domain.SignatureExchange
import app.veltaza.domain.SpokenName
import app.veltaza.domain.SpokenNames
import app.veltaza.domain.StockCatalogUpdateResult
import app.veltaza.domain.TrustedBook

/**
 * The screens' model: turns the application's state into [ui] and carries out what the screens
 * ask. Members for each part of the app stand in their own sections below, and the larger jobs
 * live in the `VeltazaViewModel.*` extension files of this package.
 */
class VeltazaViewModel(application: Application) : ViewModel() {

    val app = application as VeltazaApp

    // --- Start and shell ---

    private val filter = MutableStateFlow(FilterState())
    private val displayPaused = MutableStateFlow(false)
    private val selectedKey = MutableStateFlow<String?>(null)
    private val permissions = MutableStateFlow(RadioPermissions.granted(app))

    /** Bumped by each clear of the log, so that its line count is read again. */
    private val logCleared = MutableStateFlow(0)

    /** The title drag that swipes between tabs: its distance and direction (1 left, -1 right). */
    val transcriptDragOffset = MutableStateFlow(0f)
    val transcriptSwipeDirection = MutableStateFlow(0)

    val ui: StateFlow<VeltazaUi> = combine(
        app.config.config, filter, displayPaused, selectedKey, permissions,
    ) { config, filter, paused, selected, granted ->
        VeltazaUi(
            settings = config.settings,
            fleets = config.fleets,
            watchlist = config.watchlist,
            takInstallTag = config.takInstallTag,
            filter = filter,
            displayPaused = paused,
            locationOn = granted,
        )
    }
        // Each part of the app folds its own state into the snapshot below its line.
        // Scanning:
        .combine(app.devices.devices) { ui, list -> ui.copy(devices = list, selected = list.firstOrNull { it.key == selectedKey.value }) }
        .combine(app.devices.stats) { ui, stats ->
            ui.copy(scanning = stats.scanning, scanRadio = stats.radio, bleNow = stats.bleNow, wifiNow = stats.wifiNow, namedNow = stats.namedNow)
        }
        // Live:
        .combine(combine(arrivalsFlow(), alertTimesFlow(), ::Pair)) { ui, (arrivals, alerts) -> liveUi(ui, arrivals, alerts) }
        .combine(floodFlow()) { ui, (notice, hide) ->
            ui.copy(flood = notice, floodHidden = ui.devices.count { it.key in hide.keys }, devices = ui.devices.filterNot { it.key in hide.keys })
        }
        // Detail and hunt:
        .combine(familyLogFlow()) { ui, log -> ui.copy(familyHint = familyHint(selectedKey.value, ui.selected, ui.devices, log, app.config.config.value)) }
        .combine(huntTravelFlow()) { ui, deg -> ui.copy(travelDeg = deg) }
        // Filters, signatures and candidates:
        .combine(app.config.config) { ui, config ->
            ui.copy(presets = config.presets, devices = ui.devices.filter { ui.filter.keeps(it, ui.fleets) })
        }
        // Sits, path, places and aircraft:
        .combine(app.sits.ui) { ui, sit -> ui.copy(sit = sit) }
        // Exports:
        // Settings (maps, GNSS, cells):
        .combine(app.config.config) { ui, config -> ui.copy(catalogVersion = config.version) }
        .combine(combine(app.devices.stats, logCleared, ::Pair)) { ui, _ -> ui.copy(logLines = app.logs.lines) }
        // Settings (catalog, language, TAK, bookmarks, status):
        .combine(app.takStatus) { ui, tak -> ui.copy(takStatus = tak) }
        .combine(app.takSocket) { ui, socket -> ui.copy(takSocket = socket) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, VeltazaUi())

    /** Rereads the runtime permissions, after a request or on return to the app. */
    fun refreshPermissions() {
        permissions.value = RadioPermissions.granted(app)
    }

    /** Starts the scan service; it keeps scanning in the foreground until stopped. */
    fun startScan() {
        app.startForegroundService(Intent(app, ScanService::class.java))
    }

    fun select(key: String?) {
        selectedKey.value = key
    }

    fun select(sighting: Sighting) = select(sighting.key)

    /** Set when the selection is to show on the detail page; the root opens the page and clears it. */
    val openDetail = MutableStateFlow(false)

    /** Selects the radio [key] and asks for its detail page (a notification's radio, a tracker notice's). */
    fun open(key: String) {
        select(key)
        openDetail.value = true
    }

    /** Marks the tracker notice for [key] as seen, opened from its notification. */
    fun seenTracker(key: String) {
        app.tracker.seenDevice(key)
    }

    /** Pauses or resumes the live display; the radios keep scanning and logging meanwhile. */
    fun toggleLiveDisplay() = displayPaused.update { !it }

    fun setTranscriptDragOffset(offset: Float) {
        transcriptDragOffset.value = offset
    }

    fun setTranscriptSwipeDirection(direction: Int) {
        transcriptSwipeDirection.value = direction
    }

    fun updateSettings(transform: (AppSettings) -> AppSettings) =
        app.config.update { it.copy(settings = transform(it.settings)) }

    fun updateFilter(transform: (FilterState) -> FilterState) = filter.update(transform)

    fun setScanControlsExpanded(expanded: Boolean) = updateSettings { it.copy(scanControlsExpanded = expanded) }

    // --- Follow session ---

    fun toggleArrivalsOnly() = updateFilter { it.copy(arrivalsOnly = !it.arrivalsOnly) }

    fun toggleMovingWithYou() = updateFilter { it.copy(movingWithYou = !it.movingWithYou) }

    /** Ends the follow session: both follow filters off. */
    fun resetFollowSession() = updateFilter { it.copy(arrivalsOnly = false, movingWithYou = false) }

    // --- Scanning ---

    val gnssNotice: StateFlow<GnssNotice?> = GnssNoticeFlow(app.gnssReading).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val gnssStatus: StateFlow<String> = GnssStatusFlow(app.gnssReading).map { it.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val gnssProfile: StateFlow<GnssPhoneProfile?> get() = app.gnssProfiles.profile

    /** Keys of the radios that alerted this session. */
    val _alertedKeys = MutableStateFlow<Set<String>>(emptySet())
    val alertedKeys: StateFlow<Set<String>> = _alertedKeys

    /** Keys flashing for a second after their alert, and when each flash ends. */
    val _flashKeys = MutableStateFlow<Set<String>>(emptySet())
    val flashKeys: StateFlow<Set<String>> = _flashKeys
    val flashUntil = HashMap<String, Long>()

    /** When each key last alerted. */
    val lastAlertAt = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** The radio the live list snaps to, bumped by each alert while snap-to-beep is on. */
    val _beepSnap = MutableStateFlow(BeepSnap())
    val beepSnap: StateFlow<BeepSnap> = _beepSnap

    /** Keys whose class and signature groups the outline opens, so that an alerted radio shows. */
    val outlineRevealKeys = MutableStateFlow<Set<String>>(emptySet())

    fun revealOutlineFor(key: String) = outlineRevealKeys.update { it + key }

    init {
        viewModelScope.launch { app.alerts.collect(AlertCollector(this@VeltazaViewModel, viewModelScope)) }
    }

    /** The tracker notice in the slot, shown until it is dismissed or its radio is opened. */
    val trackerNotice: StateFlow<app.veltaza.domain.TrackerWatch.Notice?> get() = app.tracker.notice

    /** The trusted-network warning on screen, set by the trusted-network watch; the tracker notice yields to it. */
    val trustedNotice: StateFlow<app.veltaza.domain.TrustedAlert?> get() = app.trusted.notice

    /** The cell watch's book, whose open episode the tracker notice yields to. */
    val cellBook: StateFlow<app.veltaza.domain.CellBook> get() = app.cells.bookFlow

    /** Opens the radio of a tracker notice; the notice counts as seen and the next one shows. */
    fun openTracker(notice: app.veltaza.domain.TrackerWatch.Notice) {
        app.tracker.seenDevice(notice.deviceKey)
        open(notice.deviceKey)
    }

    /** Steps past the tracker notice on screen. */
    fun dismissTracker() {
        app.tracker.dismissCurrent()
    }

    /** Closes the GNSS dialog. */
    fun dismissGnss() = app.dismissGnss()

    /** The Remote ID swarm notice; its dialog shows while the notice asks for it. */
    val swarmNotice: StateFlow<app.veltaza.domain.RemoteIdSwarm.Notice?> get() = app.remoteIdSwarm.notice

    fun dismissSwarm() = app.remoteIdSwarm.dismiss()

    /** The Remote ID emergency notice; Dismiss brings the next waiting emergency. */
    val emergencyNotice: StateFlow<app.veltaza.domain.RemoteIdEmergency.Notice?> get() = app.remoteIdEmergency.notice

    fun dismissEmergency() = app.remoteIdEmergency.dismiss()

    /** Plays the watched-radio alert once, as the alert settings say (Settings › Test alert). */
    fun testAlert() = app.watchAlerts.test()

    // --- Live ---

    /*
     * What the live stage of [ui] reads besides the snapshot: the arrivals session (the radios
     * already heard when arrivals-only began or was last marked seen) and when each radio last
     * alerted, for the newest-alert order. Both are made on first use, because [ui] reads them
     * while the class is still being built.
     */
    private lateinit var arrivals: MutableStateFlow<ArrivalsState>
    private lateinit var alertTimes: MutableStateFlow<Map<String, Long>>

    private fun arrivalsFlow(): MutableStateFlow<ArrivalsState> {
        if (!::arrivals.isInitialized) arrivals = MutableStateFlow(ArrivalsState())
        return arrivals
    }

    private fun alertTimesFlow(): MutableStateFlow<Map<String, Long>> {
        if (!::alertTimes.isInitialized) alertTimes = MutableStateFlow(emptyMap())
        return alertTimes
    }

    /** Both radios' flood notices and hide sets as one: the BLE notice first, the hidden radios of both. */
    private fun floodFlow() = combine(app.pairingFlood.notice, app.wifiFlood.notice, app.pairingFlood.hide, app.wifiFlood.hide) { ble, wifi, bleHide, wifiHide ->
        VeltazaViewModelFloodNotice()(ble, wifi) to VeltazaViewModelFloodHide()(bleHide, wifiHide)
    }

    init {
        viewModelScope.launch { followArrivals(filter.map { it.arrivalsOnly }.distinctUntilChanged(), arrivalsFlow()) }
        viewModelScope.launch { lastAlertAt.collect { alertTimesFlow().value = it } }
    }

    /** The radios on screen now count as seen, so only later arrivals show. */
    fun markArrivalsSeen() = arrivalsFlow().update { a -> a.copy(knownKeys = a.knownKeys + app.devices.devices.value.map { it.key }) }

    /** Forgets what was seen: every radio heard counts as an arrival again. */
    fun resetArrivalsSeen() = arrivalsFlow().update { it.copy(knownKeys = emptySet()) }

    /** Opens the outline's classes and signatures that hold the radios to reveal, once each reveal. */
    fun openOutline(classIds: Set<String>, signatureKeys: Set<String>) {
        outlineOpenClasses.update { it + classIds }
        outlineOpenSignatures.update { it + signatureKeys }
        outlineRevealKeys.value = emptySet()
    }

    fun setViewMode(mode: ViewMode) = updateSettings { it.copy(viewMode = mode) }

    /** One choice of the sort menu: the list order and, for the strength order, how strength reads. */
    fun setSort(sort: ListSort, strength: StrengthSort) = updateSettings { it.copy(listSort = sort, strengthSort = strength) }

    fun setListSort(sort: ListSort) = updateSettings { it.copy(listSort = sort) }

    /** How strength reads, and the averaging window in seconds when one is given. */
    fun setStrengthSort(sort: StrengthSort, windowSec: Int?) =
        updateSettings { it.copy(strengthSort = sort, averageWindowSec = windowSec ?: it.averageWindowSec) }

    fun setAverageWindow(sec: Int) = updateSettings { it.copy(averageWindowSec = sec) }

    /** The brief hold: how long a lost radio stays on Live after its last packet; 0 leaves it to the stale time. */
    fun setDecaySec(sec: Int) = updateSettings { it.copy(decaySec = sec) }

    fun setListTitleLine(line: ListLine) = updateSettings { it.copy(listTitleLine = line) }

    fun setListSubtitleLine(line: ListLine) = updateSettings { it.copy(listSubtitleLine = line) }

    fun toggleShowLivePath() = updateSettings { it.copy(showLivePath = !it.showLivePath) }

    fun toggleShowRssiBar() = updateSettings { it.copy(showRssiBar = !it.showRssiBar) }

    fun toggleShowFleetName() = updateSettings { it.copy(showFleetName = !it.showFleetName) }

    fun toggleShowFrequency() = updateSettings { it.copy(showFrequency = !it.showFrequency) }

    fun toggleShowSeenTimes() = updateSettings { it.copy(showSeenTimes = !it.showSeenTimes) }

    /** Offers the live tour again, then runs [onShown] (which opens Live). */
    fun showLiveTour(onShown: () -> Unit) {
        updateSettings { it.copy(liveTourDone = false) }
        onShown()
    }

    /** The live tour was followed or skipped: it is not offered again until its revision rises. */
    fun finishLiveTour() = updateSettings { it.copy(liveTourDone = true) }

    fun acceptDisclaimer() = updateSettings { it.copy(disclaimerAccepted = true) }

    /** A signature's class, or null for one no longer in the catalog. */
    fun fleetKind(id: String): SignatureClass? = app.config.fleets.firstOrNull { it.id == id }?.kind

    /** The name the user gave the radio [key], or null. */
    fun watchLabelFor(key: String): String? = RadioBookmarks.labels(app.config.watchlist)[key]

    /** A matched signature asks for extra attention. */
    fun hasAttention(device: Sighting): Boolean = attentionNotes(device, app.config.fleets).isNotEmpty()

    fun hasObserverNote(device: Sighting): Boolean = device.key in RadioBookmarks.notes(app.config.watchlist)

    fun isMine(key: String): Boolean = key in RadioBookmarks.mineKeys(app.config.watchlist)

    fun isMute(key: String): Boolean = app.config.watchlist.any { it.deviceKey == key && it.mute }

    // --- Detail and hunt ---

    /*
     * The log's radios for the family card, read again each time a radio is opened. Made on first
     * use, because [ui] reads it while the class is still being built.
     */
    private lateinit var _familyLog: MutableStateFlow<FamilyLogSnap>

    private fun familyLogFlow(): MutableStateFlow<FamilyLogSnap> {
        if (!::_familyLog.isInitialized) _familyLog = MutableStateFlow(FamilyLogSnap())
        return _familyLog
    }

    val familyLog: MutableStateFlow<FamilyLogSnap> get() = familyLogFlow()

    /** The course the walk takes, for maps that turn with it and the prefetch ahead; NaN without one. */
    private lateinit var _huntTravel: MutableStateFlow<Double>

    private fun huntTravelFlow(): MutableStateFlow<Double> {
        if (!::_huntTravel.isInitialized) _huntTravel = MutableStateFlow(Double.NaN)
        return _huntTravel
    }

    private val huntTravel: MutableStateFlow<Double> get() = huntTravelFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) { selectedKey.collect(FamilyLogCollector(viewModelScope, this@VeltazaViewModel)) }
    }

    /** True when the radio [key] has its own bookmark on the watchlist. */
    fun isWatched(key: String): Boolean = app.config.watchlist.any { it.deviceKey == key }

    /** Street names by map cell, for the place lines of detail, tracker and aircraft; empty until names are looked up. */
    val placeStreetNames = MutableStateFlow<Map<String, String>>(emptyMap())

    /** The name of the place where [device] was heard, looked up by its map cell in [namesByCell]. */
    fun placeLines(device: Sighting, namesByCell: Map<String, String>): List<String> {
        val lat = device.latitude ?: return emptyList()
        val lon = device.longitude ?: return emptyList()
        return listOfNotNull(namesByCell[Geo.cellKey(lat, lon)]?.trim()?.takeIf { it.isNotEmpty() })
    }

    /** Bookmarks [device] on the watchlist, or removes its bookmark when it has one. */
    fun toggleWatchDevice(device: Sighting) = app.config.update { config ->
        val label = RadioBookmarks.suggestLabel(device, device.fleetIds.map { fleetName(it) })
        config.copy(
            watchlist = if (config.watchlist.any { it.deviceKey == device.key }) config.watchlist.filterNot { it.deviceKey == device.key }
            else config.watchlist + WatchTarget(id = "radio-${device.key}", deviceKey = device.key, label = label),
        )
    }

    fun setNamedRadioMine(id: String, on: Boolean) = editBookmark(id) { it.copy(mine = on) }

    fun setNamedRadioMute(id: String, on: Boolean) = editBookmark(id) { it.copy(mute = on) }

    /** Quiet is the alert when the radio goes quiet (is gone). */
    fun setNamedRadioQuiet(id: String, on: Boolean) = editBookmark(id) { it.copy(alertOnGone = on) }

    fun setRadioAlert(id: String, on: Boolean) = editBookmark(id) { it.copy(alert = on) }

    private fun editBookmark(id: String, change: (WatchTarget) -> WatchTarget) =
        app.config.update { config -> config.copy(watchlist = config.watchlist.map { if (it.id == id) change(it) else it }) }

    /** Opens a new signature drafted from [device]: its name, address prefix and maker id as rules. */
    fun beginCreateFrom(device: Sighting) = openFleetEditor(
        Fleet(
            id = UUID.randomUUID().toString(),
            name = RadioBookmarks.suggestLabel(device, device.fleetIds.map { fleetName(it) }),
            rules = listOfNotNull(
                MatchRule(kind = RuleKind.RADIO_KIND, radio = device.kind),
                device.name.trim().takeIf { it.isNotEmpty() }?.let { MatchRule(kind = RuleKind.NAME_CONTAINS, text = it) },
                device.oui.takeIf { it.isNotEmpty() }?.let { MatchRule(kind = RuleKind.OUI, text = it) },
                device.manufacturerId?.let { MatchRule(kind = RuleKind.MANUFACTURER_ID, companyId = it) },
            ),
            matchAny = false,
        ),
        fromCandidate = false,
    )

    /** The radio the hunt follows, set before the "hunt" route opens; null while no hunt runs. */
    private val huntKey = MutableStateFlow<String?>(null)

    /** The hunted radio's readings, newest last (the last 120), and the loudest this hunt. */
    val huntSamples = MutableStateFlow<List<RssiSample>>(emptyList())
    val huntPeakRssi = MutableStateFlow(Rssi.UNMEASURED)

    /** The selected radio as last heard: kept while the radio is briefly missing from the list. */
    val heldSelected = MutableStateFlow<Sighting?>(null)

    /** Places the walk of the hunt: steps, heading and fixes, and where each reading was heard. */
    private val huntTrack = HuntTrack()
    private val _hunt = MutableStateFlow(HuntState())
    val hunt: StateFlow<HuntState> = _hunt
    private var huntJob: Job? = null
    private var lastHunted: Sighting? = null

    /** The map tiles under the hunt, and whether the view is too far out for the basemap. */
    private val _huntTiles = MutableStateFlow<List<PathTiles.Tile>>(emptyList())
    val huntTiles: StateFlow<List<PathTiles.Tile>> = _huntTiles
    private val _huntZoomIn = MutableStateFlow(false)
    val huntZoomIn: StateFlow<Boolean> = _huntZoomIn
    private var huntTilesJob: Job? = null

    /** Bumped when a map key is saved, so that maps load their tiles again. */
    val mapKeyRevision = MutableStateFlow(0)

    /** The map frame chosen on the map itself (compass and close buttons), or null for the settings' frame. */
    val shownMapFrame = MutableStateFlow<Int?>(null)

    /** The tiles saved ahead along the course: what was planned, for which window ([key]). */
    class AheadSave(val key: String, val boxes: List<DoubleArray>, val basemap: MapBasemap, val mapKey: String?, val overlays: Set<MapOverlay>)

    @Volatile var huntPrefetchGen = 0
        private set
    var huntPrefetchKey: String? = null
        private set
    var huntAhead: AheadSave? = null
        private set
    @Volatile var livePrefetchGen = 0
        private set
    var livePrefetchKey: String? = null
        private set
    var liveAhead: AheadSave? = null
        private set
    private var aheadJob: Job? = null

    /** Steps come from the phone's step detector once the permission for it is granted. */
    private var hardwareSteps = false

    init {
        viewModelScope.launch { combine(app.devices.devices, huntKey, ::huntSightingFor).collect(HuntRssiCollector(this@VeltazaViewModel)) }
        viewModelScope.launch { combine(selectedKey, app.devices.devices, ::selectedSightingFor).collect(SelectedSightingCollector(this@VeltazaViewModel)) }
    }

    /**
     * Starts hunting [device]: a fresh trail, placed on the map at once when a current fix is at
     * hand, then each new reading lands on the trail where the phone is.
     */
    fun startHunt(device: Sighting, confirmedDetection: Boolean) {
        stopHunt()
        huntTrack.clear()
        huntSamples.value = emptyList()
        huntPeakRssi.value = Rssi.UNMEASURED
        lastHunted = device
        val now = System.currentTimeMillis()
        val fix = app.fix
        huntStartFix(null, fix?.let { it.latitude to it.longitude }, fix?.time ?: 0L, fix?.accuracy ?: Float.NaN, now)
            ?.let { (lat, lon, acc) -> huntTrack.gps(lat, lon, acc, now, forceLock = true) }
        val title = watchLabelFor(device.key) ?: device.name.ifBlank { device.mac }
        _hunt.value = HuntState(active = true, device = device, title = title)
        huntKey.value = device.key
        huntJob = viewModelScope.launch { followHunt(device.key) }
        listenHuntSensors(true)
    }

    /** Keeps the hunt's state in step with its readings and the phone's fixes while it runs. */
    private suspend fun followHunt(key: String) {
        var fixAt = app.fix?.time ?: Long.MIN_VALUE
        var sampleAt = Long.MIN_VALUE
        while (true) {
            val now = System.currentTimeMillis()
            val fix = app.fix
            if (fix != null && fix.time != fixAt) {
                fixAt = fix.time
                val acc = if (fix.hasAccuracy()) fix.accuracy else 20f
                huntTrack.gps(fix.latitude, fix.longitude, acc, now, walking = !fix.hasSpeed() || fix.speed > 0.3f)
            }
            val samples = huntSamples.value
            val last = samples.lastOrNull()
            if (last != null && last.at != sampleAt) {
                sampleAt = last.at
                huntTrack.note(last.rssi, last.at)
            }
            val device = app.devices.devices.value.firstOrNull { it.key == key }
            if (device != null) lastHunted = device
            val here = huntTrack.position() ?: app.currentFix()
            _hunt.update {
                it.copy(
                    device = device ?: lastHunted, cue = huntCue(device, samples, now), trail = huntTrack.marks(),
                    hereLat = here?.first, hereLon = here?.second, onGlobe = huntTrack.onGlobe(),
                    uncertaintyM = huntTrack.uncertaintyM(), holdFlat = huntTrack.holdingFlat(),
                    samples = samples, peakRssi = huntPeakRssi.value,
                )
            }
            huntTravel.value = huntTrack.steeredDeg().takeIf { it.isFinite() }
                ?: fix?.takeIf { it.hasBearing() && it.hasSpeed() && it.speed > 0.5f }?.bearing?.toDouble() ?: Double.NaN
            kotlinx.coroutines.delay(HUNT_STEP_MS)
        }
    }

    /** How the latest reading compares: gone or quiet, very close, or louder, softer or level with the ones before. */
    private fun huntCue(device: Sighting?, samples: List<RssiSample>, now: Long): HuntCue {
        val last = samples.lastOrNull() ?: return if (device == null) HuntCue.GONE else HuntCue.WAITING
        if (device == null || device.gone) return HuntCue.GONE
        if (now - last.at > HUNT_QUIET_MS) return HuntCue.QUIET
        if (last.rssi >= Hunt.LOUD_DBM) return HuntCue.VERY_CLOSE
        val before = samples.dropLast(1).takeLast(3).takeIf { it.isNotEmpty() } ?: return HuntCue.SAME
        val diff = last.rssi - before.sumOf { it.rssi } / before.size.toDouble()
        return when {
            diff >= 3.0 -> HuntCue.CLOSER
            diff <= -3.0 -> HuntCue.FURTHER
            else -> HuntCue.SAME
        }
    }

    /** Ends the hunt: readings no longer land, and the tiles saved ahead stop. */
    fun stopHunt() {
        huntJob?.cancel()
        huntJob = null
        huntKey.value = null
        stopHuntPrefetch()
        listenHuntSensors(false)
        _hunt.update { it.copy(active = false) }
    }

    /** Ends the running hunt, or hunts the last radio again. */
    fun toggleHunt() {
        if (_hunt.value.active) stopHunt() else lastHunted?.let { startHunt(it, true) }
    }

    /** Starts this hunt's trail, readings and peak over, from here. */
    fun resetHunt() {
        huntTrack.clear()
        huntSamples.value = emptyList()
        huntPeakRssi.value = Rssi.UNMEASURED
        _hunt.update { it.copy(trail = emptyList(), samples = emptyList(), peakRssi = Rssi.UNMEASURED, cue = HuntCue.WAITING) }
    }

    /** One tick of the hunt's Geiger counter: a short beep, a short buzz, or both. */
    fun huntTick(beep: Boolean, vibrate: Boolean) {
        if (beep) runCatching { huntTone.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 40) }
        if (vibrate) runCatching {
            app.getSystemService(android.os.Vibrator::class.java)?.vibrate(android.os.VibrationEffect.createOneShot(30L, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    private val huntToneLazy = lazy { android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 80) }
    private val huntTone by huntToneLazy

    override fun onCleared() {
        listenHuntSensors(false)
        if (huntToneLazy.isInitialized()) huntTone.release()
        super.onCleared()
    }

    /** The phone counts steps itself but the hunt may not read them yet. */
    fun huntNeedsStepPermission(): Boolean = !hardwareSteps && stepSensor() != null

    /** Counts the hunt's steps with the phone's step detector (the permission for it was granted). */
    fun useHardwareSteps() {
        if (hardwareSteps || stepSensor() == null) return
        hardwareSteps = true
        if (_hunt.value.active) listenHuntSensors(true)
    }

    private fun stepSensor(): android.hardware.Sensor? =
        app.getSystemService(android.hardware.SensorManager::class.java)?.getDefaultSensor(android.hardware.Sensor.TYPE_STEP_DETECTOR)

    /** While the hunt runs: the phone's heading and tilt steer the walk, and each step moves it on. */
    private fun listenHuntSensors(on: Boolean) {
        val manager = app.getSystemService(android.hardware.SensorManager::class.java) ?: return
        manager.unregisterListener(huntSensors)
        if (!on) return
        manager.getDefaultSensor(android.hardware.Sensor.TYPE_ROTATION_VECTOR)?.let {
            manager.registerListener(huntSensors, it, android.hardware.SensorManager.SENSOR_DELAY_UI)
        }
        if (hardwareSteps) stepSensor()?.let { manager.registerListener(huntSensors, it, android.hardware.SensorManager.SENSOR_DELAY_GAME) }
    }

    private val huntSensors = object : android.hardware.SensorEventListener {
        private val matrix = FloatArray(9)
        private val angles = FloatArray(3)

        override fun onSensorChanged(event: android.hardware.SensorEvent) {
            val now = System.currentTimeMillis()
            when (event.sensor.type) {
                android.hardware.Sensor.TYPE_STEP_DETECTOR -> huntTrack.step(now)
                android.hardware.Sensor.TYPE_ROTATION_VECTOR -> {
                    android.hardware.SensorManager.getRotationMatrixFromVector(matrix, event.values)
                    android.hardware.SensorManager.getOrientation(matrix, angles)
                    huntTrack.heading(Math.toDegrees(angles[0].toDouble()), now)
                    huntTrack.tilt(Math.toDegrees(-angles[1].toDouble()), now)
                }
            }
        }

        override fun onAccuracyChanged(sensor: android.hardware.Sensor?, accuracy: Int) = Unit
    }

    /** The map's own frame steps between north and course at the top. */
    fun cycleMapFrame() = shownMapFrame.update { MapFrame.bearingToggled(it ?: MapFrame.resolved(app.config.settings.mapFrame, app.config.settings.mapRotate)) }

    /** The map's own frame steps between far and close. */
    fun toggleMapClose() = shownMapFrame.update { MapFrame.zoomToggled(it ?: MapFrame.resolved(app.config.settings.mapFrame, app.config.settings.mapRotate)) }

    /** Loads the tiles under the hunt's trail and fix ([points]); none clears them. */
    fun refreshHuntTiles(points: List<GpsSample>, onlineLookup: Boolean, basemap: MapBasemap, overlays: Set<MapOverlay>) {
        if (points.isEmpty()) {
            huntTilesJob?.cancel()
            _huntTiles.value = emptyList()
            _huntZoomIn.value = false
            return
        }
        val box = PathTiles.expandToPlot(points.minOf { it.lat }, points.maxOf { it.lat }, points.minOf { it.lon }, points.maxOf { it.lon })
        loadHuntTiles(box, onlineLookup, basemap, overlays, exact = false)
    }

    /** Loads the tiles of the window the hunt map shows (south, north, west, east); [exact] while the user holds the map. */
    fun refreshHuntArea(south: Double, north: Double, west: Double, east: Double, onlineLookup: Boolean, basemap: MapBasemap, overlays: Set<MapOverlay>, exact: Boolean) =
        loadHuntTiles(doubleArrayOf(south, north, west, east), onlineLookup, basemap, overlays, exact)

    /** Loads the tiles of a held viewport; [snapshot] keeps the tiles shown until the new ones are in. */
    fun refreshHuntViewport(viewport: SitPathPlot.Viewport, onlineLookup: Boolean, basemap: MapBasemap, overlays: Set<MapOverlay>, snapshot: Boolean) {
        val dLat = viewport.halfHeightM / 110_540.0
        val dLon = viewport.halfWidthM / (111_320.0 * kotlin.math.cos(Math.toRadians(viewport.lat)).coerceAtLeast(0.01))
        if (!snapshot) _huntTiles.value = emptyList()
        loadHuntTiles(doubleArrayOf(viewport.lat - dLat, viewport.lat + dLat, viewport.lon - dLon, viewport.lon + dLon), onlineLookup, basemap, overlays, exact = true)
    }

    private fun loadHuntTiles(box: DoubleArray, onlineLookup: Boolean, basemap: MapBasemap, overlays: Set<MapOverlay>, exact: Boolean) {
        huntTilesJob?.cancel()
        huntTilesJob = viewModelScope.launch {
            val batch = runCatching {
                PathTiles.loadBox(
                    app, box[0], box[1], box[2], box[3], basemap = basemap, mapKey = mapKey(basemap), overlays = overlays,
                    onTile = null, online = onlineLookup, margin = !exact,
                )
            }.getOrNull() ?: return@launch
            _huntTiles.value = batch.tiles
            _huntZoomIn.value = batch.zoomIn
        }
    }

    /**
     * Saves the tiles ahead along [courseDeg] from the window the hunt map shows, one and two
     * windows on, so that they are at hand offline as the walk goes on.
     */
    fun prefetchHunt(south: Double, north: Double, west: Double, east: Double, courseDeg: Double, onlineLookup: Boolean, basemap: MapBasemap, overlays: Set<MapOverlay>) {
        if (!onlineLookup) return stopHuntPrefetch()
        val key = SitPathPlot.tileWindowKey(doubleArrayOf(south, north, west, east)) + "@" + (courseDeg / 20.0).toInt() + basemap.name
        if (key == huntPrefetchKey) {
            if (aheadJob?.isActive != true) AheadRefresh(false, this, huntPrefetchGen).run()
            return
        }
        val rad = Math.toRadians(courseDeg)
        val boxes = (1..2).map { step ->
            val dLat = (north - south) * kotlin.math.cos(rad) * step
            val dLon = (east - west) * kotlin.math.sin(rad) * step
            doubleArrayOf(south + dLat, north + dLat, west + dLon, east + dLon)
        }
        val save = AheadSave(key, boxes, basemap, mapKey(basemap).ifEmpty { null }, overlays)
        huntPrefetchKey = key
        huntAhead = save
        startAhead(false, save)
    }

    /** Runs the prefetch of [save] as the current generation of the live or hunt map. */
    fun startAhead(live: Boolean, save: AheadSave) {
        val gen = if (live) ++livePrefetchGen else ++huntPrefetchGen
        aheadJob?.cancel()
        aheadJob = viewModelScope.launch(Dispatchers.IO) { AheadJob(save, live, this@VeltazaViewModel, gen).run(this) }
    }

    /** Stops saving tiles ahead for the hunt. */
    fun stopHuntPrefetch() {
        huntPrefetchGen++
        huntPrefetchKey = null
        aheadJob?.cancel()
    }

    /** The aircraft whose record the "aircraft" route shows. */
    val aircraftOpen = MutableStateFlow<String?>(null)

    fun showAircraft(id: String) {
        aircraftOpen.value = id
    }

    // --- Filters, signatures and candidates ---

    /** Keeps the current filter as a new preset named [name], after the others. */
    fun savePreset(name: String) =
        app.config.update { it.copy(presets = it.presets + FilterPreset(UUID.randomUUID().toString(), name, filter.value)) }

    fun applyPreset(preset: FilterPreset) = updateFilter { preset.filter }

    fun deletePreset(id: String) = app.config.update { it.copy(presets = it.presets.filterNot { p -> p.id == id }) }

    /** The order of the signature list, kept in the settings. */
    var signatureListSort: SignatureListSort
        get() = app.config.settings.signatureListSort
        set(value) = updateSettings { it.copy(signatureListSort = value) }

    /** The classes open in the signature list sorted by class. */
    val catalogOpenClasses = MutableStateFlow<Set<String>>(emptySet())

    /** The classes ([ClassSlice.id]) and signatures open in the live outline. */
    val outlineOpenClasses = MutableStateFlow<Set<String>>(emptySet())
    val outlineOpenSignatures = MutableStateFlow<Set<String>>(emptySet())

    fun toggleCatalogClass(id: String) = catalogOpenClasses.update { if (id in it) it - id else it + id }

    fun toggleOutlineClass(id: String) = outlineOpenClasses.update { if (id in it) it - id else it + id }

    fun toggleOutlineSignature(key: String) = outlineOpenSignatures.update { if (key in it) it - key else it + key }

    /** The signature's name, or [id] itself for one no longer in the catalog. */
    fun fleetName(id: String): String = app.config.fleets.firstOrNull { it.id == id }?.name ?: id

    /** The signature's palette index. */
    fun fleetColor(id: String): Int = app.config.fleets.firstOrNull { it.id == id }?.colorIndex ?: 0

    fun fleetHasDecode(id: String): Boolean = app.config.fleets.firstOrNull { it.id == id }?.decode != null

    /** The signature open in the editor, or null while the list shows. */
    val editingFleet = MutableStateFlow<Fleet?>(null)

    /** The open signature was declared from a candidate, so closing the editor returns to the candidates. */
    var editingFromCandidate = false
        private set

    fun beginNewFleet() = openFleetEditor(Fleet(id = UUID.randomUUID().toString()), fromCandidate = false)

    fun editFleet(fleet: Fleet) = openFleetEditor(fleet, fromCandidate = false)

    /** Opens a new signature with the candidate's name, class, rules, notes and colour. */
    fun beginCreateFromCandidate(candidate: SignatureCandidate) = openFleetEditor(
        Fleet(
            id = UUID.randomUUID().toString(), name = candidate.proposedName, kind = candidate.kind,
            rules = candidate.rules, notes = candidate.notes, colorIndex = candidate.colorIndex,
        ),
        fromCandidate = true,
    )

    private fun openFleetEditor(fleet: Fleet, fromCandidate: Boolean) {
        editingFromCandidate = fromCandidate
        editingFleet.value = fleet
    }

    fun closeFleetEditor() {
        editingFleet.value = null
    }

    /** Adds [fleet] to the catalog, or replaces the signature with its id, and closes the editor. */
    fun saveFleet(fleet: Fleet) {
        if (app.config.fleets.any { it.id == fleet.id }) app.config.updateFleet(fleet) else app.config.addFleet(fleet)
        closeFleetEditor()
    }

    fun deleteFleet(id: String) {
        app.config.deleteFleet(id)
        closeFleetEditor()
    }

    /** Puts the signature on the watchlist, so it alerts when heard, or takes it off. */
    fun toggleWatchFleet(fleet: Fleet) {
        val target = app.config.watchlist.firstOrNull { it.fleetId == fleet.id }
        if (target != null) app.config.deleteWatchTarget(target.id)
        else app.config.addWatchTarget(WatchTarget(id = "watch-${fleet.id}", fleetId = fleet.id, label = fleet.name))
    }

    /** The signature candidates read from the log, with the progress of the reading. */
    internal val _candidates = MutableStateFlow(CandidatesState())
    val candidates: StateFlow<CandidatesState> = _candidates
    internal var candidatesJob: Job? = null

    /** The candidate (null for all) that the document being picked is saved with. */
    internal var candidateSaveScope: String? = null

    fun publishCandidates(progress: Float, line: String) = _candidates.update { it.copy(progress = progress, progressLine = line) }

    fun armSignatureCandidateSave(scope: String?) {
        candidateSaveScope = scope
    }

    /** A file name for the candidates, e.g. "veltaza-candidates-20250101-120000.json". */
    fun suggestedSignatureCandidateName(scope: String?): String =
        "veltaza-candidates${scope?.let { "-$it" }.orEmpty()}-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}.json"

    // --- Sits, path, places and aircraft ---

    /** Whether the sit state has been seen once, and the open sit's id as last seen. */
    internal var sawSitUi = false
    internal var openSitId: String? = null

    /** The path page's map is held by a touch; a sit's end lets it follow the live path again. */
    internal var sitPathHeld = false

    /** The sit the path page shows: the open one, else the selected saved one. */
    internal val sitPath = MutableStateFlow<app.veltaza.domain.SitFile?>(null)

    init {
        viewModelScope.launch { app.sits.ui.collect(SitUiCollector(this@VeltazaViewModel)) }
    }

    /** Opens a sit with this name (blank takes the default name). */
    fun startSit(name: String) {
        viewModelScope.launch { app.sits.start(name) }
    }

    fun renameSit(id: String, name: String) {
        viewModelScope.launch { app.sits.rename(id, name) }
    }

    /** Chooses a saved sit for the reports, or none. */
    fun selectSit(id: String?) {
        viewModelScope.launch { app.sits.select(id) }
    }

    /** Deletes every saved sit (the open one stays) and lists what is left. */
    fun deleteAllSits() {
        viewModelScope.launch {
            val ids = app.sits.ui.value.closed.map { it.id }
            app.sits.deleteAllClosed(ids)
            app.sits.forget(ids)
        }
    }

    /** Deletes one saved sit and lists what is left. */
    fun deleteSit(id: String) {
        viewModelScope.launch { if (app.sits.delete(id)) app.sits.forget(listOf(id)) }
    }

    /** The name a sit started now takes when none is typed. */
    fun defaultSitName(): String = Sit.defaultName(System.currentTimeMillis())

    /** Lets the path map follow the live path again. */
    fun armLivePath() {
        sitPathHeld = false
    }

    /** Bumped by each new tile load for the path page, so the tiles of an older one are dropped. */
    internal var sitPathTicket = 0

    /** A finger is dragging the path page's map. */
    internal var sitPathDragging = false

    /** The map tiles under the path page's map, and whether its box is too wide for the basemap. */
    val _pathTiles = MutableStateFlow<List<PathTiles.Tile>>(emptyList())
    val pathTiles: StateFlow<List<PathTiles.Tile>> = _pathTiles
    val _pathZoomIn = MutableStateFlow(false)
    val pathZoomIn: StateFlow<Boolean> = _pathZoomIn

    /** The tiles of each aircraft card's map on the path page, in the model's card order. */
    val pathAircraftTiles = MutableStateFlow<List<List<PathTiles.Tile>>>(emptyList())

    /** The path page's map: the shown sit's path and the radios heard with a place, or null without a sit. */
    val pathModel: StateFlow<SitPathPlot.Model?> = sitPath
        .map { file -> file?.let(::sitPathModel) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch { pathModel.collect { refreshPathTiles() } }
    }

    /** Loads the tiles under the whole path, unless the map is held where the user put it. */
    fun refreshPathTiles() {
        if (sitPathHeld || sitPathDragging) return
        val model = pathModel.value ?: return
        val ground = model.samples.map { it.lat to it.lon } + model.dots.map { it.lat to it.lon }
        if (ground.isEmpty()) return
        val box = PathTiles.expandToPlot(ground.minOf { it.first }, ground.maxOf { it.first }, ground.minOf { it.second }, ground.maxOf { it.second })
        loadPathTiles(box, fresh = false)
    }

    /** Loads the tiles touching the window the user moved the map to; [forceFresh] drops the tiles shown. */
    fun refreshSitPathWindow(south: Double, north: Double, west: Double, east: Double, forceFresh: Boolean = false) =
        loadPathTiles(doubleArrayOf(south, north, west, east), forceFresh)

    private fun loadPathTiles(box: DoubleArray, fresh: Boolean) {
        val ticket = ++sitPathTicket
        val settings = app.config.settings
        if (fresh) _pathTiles.value = emptyList()
        _pathZoomIn.value = PathTiles.planFor(box[0], box[1], box[2], box[3], settings.mapBasemap) is PathTiles.Plan.ZoomIn
        viewModelScope.launch(Dispatchers.IO) { loadSitPath(box, settings, mapKey(settings.mapBasemap), settings.mapOverlays, ticket) }
    }

    /** The map is held by the user's camera (true) or follows the path again (false). */
    fun noteSitPathHold(held: Boolean) {
        sitPathHeld = held
        if (!held) refreshPathTiles()
    }

    fun noteSitPathDrag(dragging: Boolean) {
        sitPathDragging = dragging
    }

    /** Two tiles of the same place and source, so only one is kept. */
    fun sameGround(a: PathTiles.Tile, b: PathTiles.Tile): Boolean =
        a.z == b.z && a.x == b.x && a.y == b.y && a.sourceKey == b.sourceKey && a.overlays == b.overlays

    /** Opens the radio [key] tapped on the path map in detail; false when it is no longer heard. */
    fun openPathRadio(key: String): Boolean {
        if (app.devices.devices.value.none { it.key == key }) return false
        select(key)
        return true
    }

    /** The camera marks shown on the maps for now, set by the map's camera button; null follows the settings. */
    val shownMapCameras = MutableStateFlow<MapCameraMarks?>(null)

    /** Steps the camera marks on screen to the next choice. */
    fun cycleMapCameras() = shownMapCameras.update { MapCameraMarks.onScreen(it, app.config.settings.mapCameras).next() }

    /** Opens a radio of the places report in detail; false when it is no longer heard. */
    fun openPlaceRadio(key: String): Boolean = openPathRadio(key)

    /** The Remote ID aircraft recorded, newest first as the store keeps them. */
    fun aircraftRows(): StateFlow<List<AircraftHistory.Record>> = app.aircraft.records

    /** The tiles under each path picture of the open aircraft record, in picture order. */
    val aircraftMapTiles = MutableStateFlow<List<PathTiles.Batch>>(emptyList())

    /** Street names of the aircraft's places come from [placeStreetNames]; no lookup is made. */
    fun refreshAircraftStreets() = Unit

    /** Loads the tiles under each path picture of [record]. */
    fun refreshAircraftPath(record: AircraftHistory.Record) {
        val settings = app.config.settings
        viewModelScope.launch {
            aircraftMapTiles.value = withContext(Dispatchers.IO) {
                AircraftHistory.pictures(record.passes).map { picture -> modelTiles(picture.model, settings) }
            }
        }
    }

    private suspend fun modelTiles(model: SitPathPlot.Model, settings: AppSettings): PathTiles.Batch {
        val points = model.samples.map { it.lat to it.lon } + model.dots.map { it.lat to it.lon } +
            model.tracks.flatMap { t -> t.samples.map { it.lat to it.lon } } + model.marks.map { it.lat to it.lon }
        if (points.isEmpty()) return PathTiles.Batch()
        val box = PathTiles.expandToPlot(points.minOf { it.first }, points.maxOf { it.first }, points.minOf { it.second }, points.maxOf { it.second })
        return runCatching {
            PathTiles.loadTouching(app, box[0], box[1], box[2], box[3], settings.onlineLookup, settings.mapBasemap, mapKey(settings.mapBasemap), settings.mapOverlays)
        }.getOrDefault(PathTiles.Batch())
    }

    private fun sitPathModel(file: SitFile): SitPathPlot.Model {
        val dots = pathDots(file.radios.map { it.toSighting() }, app.config.fleets)
        val summary = file.summary
        // The cameras along the path: those the sit saved, else the downloaded layers' along its track.
        val s = app.config.settings
        val cameras = if (file.pathCameras.isNotEmpty()) PathCameras.fromSaved(file.pathCameras, s.flockLayer, s.sensorLayer, true)
        else PathCameras.tally(file.operatorPath, s.flockLayer, s.sensorLayer, app.flockIndex::near)
        return SitPathPlot.model(
            summary.name, file.operatorPath, dots, file.gnss, summary.startAt,
            summary.endAt ?: System.currentTimeMillis(), live = summary.open,
        ).copy(pathCameraTally = cameras)
    }

    // --- Exports ---

    /** A sit or window as the sit export writes it. */
    data class SitExportWindow(
        val name: String,
        val devices: List<Sighting>,
        val path: List<GpsSample>,
        val gnss: List<GnssMark>,
        val from: Long,
        val to: Long,
        val collection: List<CollectionSpan> = emptyList(),
    )

    /** The export in progress, or what it left to share or tell. */
    internal val _export = MutableStateFlow(ExportUi())
    val export: StateFlow<ExportUi> = _export
    internal var exportJob: Job? = null

    /** The log export's kind, radios and signature pick. */
    val _logExportKind = MutableStateFlow(LogExportKind.LOG_CSV)
    val _logExportRadios = MutableStateFlow(LogExportRadios.BOTH)
    val _logExportPick = MutableStateFlow(ExportPick.ALL)
    val logExportRadios: StateFlow<LogExportRadios> = _logExportRadios

    /** The sit export's kind, radios and signature pick. */
    val _sitExportKind = MutableStateFlow(LogExportKind.LOG_CSV)
    val _sitExportRadios = MutableStateFlow(LogExportRadios.BOTH)
    val _sitExportPick = MutableStateFlow(ExportPick.ALL)
    val sitExportRadios: StateFlow<LogExportRadios> = _sitExportRadios

    fun setLogExportKind(kind: LogExportKind) { _logExportKind.value = kind }
    fun setLogExportRadios(radios: LogExportRadios) { _logExportRadios.value = radios }
    fun setLogExportPick(pick: ExportPick) { _logExportPick.value = pick }
    /** Also kept as the kind last used for a sit, which a sit ended by another app is saved in. */
    fun setSitExportKind(kind: LogExportKind) {
        _sitExportKind.value = kind
        app.sitExportKindSaved = kind.name
    }
    fun setExportKind(kind: LogExportKind) = setSitExportKind(kind)
    fun setSitExportRadios(radios: LogExportRadios) { _sitExportRadios.value = radios }
    fun setSitExportPick(pick: ExportPick) { _sitExportPick.value = pick }

    /** Moves the export bar to [fraction] with [text] under it. */
    fun publishExport(fraction: Float, text: String) =
        _export.update { it.copy(active = true, spinner = false, progress = fraction.coerceIn(0f, 1f), message = text) }

    /** The share, error or notice of the last export was seen. */
    fun consumeExportNotice() = _export.update {
        it.copy(share = null, error = null, errorTitle = null, cleared = false, saved = false, noticeTitle = null, noticeMessage = null, followUpTitle = null, followUpMessage = null)
    }

    /**
     * Runs one export at a time off the main thread: [block] returns what the finished export
     * shows (a share, a notice); a failure shows [failTitle] with its message.
     */
    internal fun launchExport(failTitle: String, block: suspend kotlinx.coroutines.CoroutineScope.() -> ExportUi) {
        if (_export.value.active) return
        _export.value = ExportUi(active = true, spinner = true)
        exportJob = viewModelScope.launch(Dispatchers.IO) {
            val done = try {
                block()
            } catch (e: kotlinx.coroutines.CancellationException) {
                ExportUi()
            } catch (e: Throwable) {
                ExportUi(error = e.message ?: e.toString(), errorTitle = failTitle)
            }
            _export.value = done
        }
    }

    /** A share sheet for [file] as [mime]. */
    internal fun shareFile(file: File, mime: String, subject: String, label: String): Intent {
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.files", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = mime
            clipData = android.content.ClipData.newRawUri(label, uri)
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /** Puts [text] on the clipboard. */
    internal suspend fun copyText(label: String, text: String) = withContext(Dispatchers.Main) {
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(label, text))
    }

    /** Where exports are written before they are shared. */
    internal fun exportDir(): File = File(app.cacheDir, "exports").apply { mkdirs() }

    /** A local timestamp for file names. */
    internal fun exportStamp(): String = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())

    /** The phone line a map export names as its maker. */
    internal fun deviceInfo(): String =
        "model=${android.os.Build.MODEL},release=${android.os.Build.VERSION.RELEASE},device=${android.os.Build.DEVICE}"

    /** The keys a log export keeps for [pick] (the radios of the picked signatures), or null for all. */
    internal suspend fun logKeptKeys(radios: LogExportRadios, pick: ExportPick): Set<String>? {
        if (pick.isAll) return null
        val byId = app.config.fleets.associateBy { it.id }
        return app.logs.readRadios(ReadLogRadiosProgress(this)::invoke)
            .filter { radios.matches(it.kind) && pick.keeps(it.signatures.toSet(), byId) }.mapTo(HashSet()) { it.key }
    }

    /** The layer name of a map export: the pick's label, else [fallback]. */
    fun exportListName(pick: ExportPick, fallback: String): String =
        pick.label(app.config.fleets).ifBlank { fallback }

    internal suspend fun reportExportProgress(fraction: Float, kind: LogExportKind, done: Int, total: Int) =
        publishSitExportTextProgress(this, fraction, kind, done, total)

    /** The log as a GPX, KML or WiGLE file's text: its radios with a position, read with progress. */
    internal suspend fun mapExportText(
        kind: LogExportKind,
        radios: LogExportRadios,
        pick: ExportPick,
    ): String {
        val format = GeoExport.formatOf(kind) ?: error(LanguageText.text("ui.format.sit.export"))
        val byId = app.config.fleets.associateBy { it.id }
        val omit = RadioBookmarks.exportOmitKeys(app.config.config.value.exportOmitMine, app.config.watchlist)
        val pins = app.logs.readRadios(ReadLogRadiosProgress(this)::invoke)
            .filter { radios.matches(it.kind) && it.key !in omit && (pick.isAll || pick.keeps(it.signatures.toSet(), byId)) }
        return renderMapExportText(pick, format, pins, deviceInfo(), kind)
    }

    /** The MIME type and subject of the log export being shared. */
    fun exportMime(): String = SitExport.mime(_logExportKind.value)
    fun exportSubject(kind: LogExportKind): String = "Veltaza log · " + kind.label()

    /** The file name offered when the log export is saved to a document. */
    fun suggestedExportName(): String {
        val kind = _logExportKind.value
        return GeoExport.formatOf(kind)?.let { GeoExport.suggestedName(it, exportStamp()) }
            ?: app.logs.suggestedExportName(kind == LogExportKind.LOG_JSONL)
    }

    /** The file name offered when the sit export is saved to a document. */
    fun suggestedSitExportName(): String = SitExport.suggestedName(_sitExportKind.value, sitExportWindow().name, exportStamp())

    /** Shares the log in the chosen kind. */
    fun startExport() = launchExport(LanguageText.text("ui.could.not.export")) {
        val intent = StartExportCoroutine(this@VeltazaViewModel, this).export()
        ExportUi(share = intent)
    }

    fun exportNow() = startExport()

    /** Writes the log in the chosen kind to a document the user picked. */
    fun saveLogExport(uri: Uri) = launchExport(LanguageText.text("ui.could.not.export")) {
        saveLogToUri(uri)
        ExportUi(saved = true, noticeMessage = LanguageText.text("ui.log.saved"))
    }

    /** Deletes the log. */
    fun clearLogs() {
        viewModelScope.launch(Dispatchers.IO) {
            app.logs.clear()
            logCleared.update { it + 1 }
            _export.value = ExportUi(cleared = true, noticeMessage = LanguageText.text("ui.log.cleared"))
        }
    }

    /** The sit a report or export covers: the open sit, else the selected saved one, else the last 15 minutes. */
    internal fun sitExportWindow(): SitExportWindow {
        val now = System.currentTimeMillis()
        val file = app.sits.open?.toFile() ?: app.sits.ui.value.selectedId?.let { app.sits.sitFile(it) }
        if (file != null) {
            return SitExportWindow(
                file.summary.name, file.radios.map { it.toSighting() }, file.operatorPath, file.gnss,
                file.summary.startAt, file.summary.endAt ?: now, file.collection,
            )
        }
        val window = DebriefWindow.last(now)
        return SitExportWindow(
            LanguageText.text("ui.last.15.minutes"),
            DebriefReport.inWindow(app.devices.devices.value, window), emptyList(), app.gnss.marks(),
            window.startAt, window.endAt,
        )
    }

    /** The sit export of [kind]: the file's bytes, built with progress. */
    internal suspend fun sitExportBytes(kind: LogExportKind): ByteArray {
        val win = sitExportWindow()
        val radios = _sitExportRadios.value
        val pick = _sitExportPick.value
        val fleets = app.config.fleets
        val watch = app.config.watchlist
        val omit = RadioBookmarks.exportOmitKeys(app.config.config.value.exportOmitMine, watch)
        val devices = win.devices.filter { it.key !in omit }
        val shown = win.copy(devices = devices)
        publishExport(0.1f, LanguageText.text("ui.preparing.sit.export"))
        val custom = RadioBookmarks.labels(watch)
        val notes = RadioBookmarks.notes(watch)
        return when (kind) {
            LogExportKind.LOG_CSV, LogExportKind.LOG_JSONL -> {
                val extra = devices.filter { hasAttention(it) }.mapTo(HashSet()) { it.key }
                sitWindowExportText(kind, shown, radios, custom, notes, extra, fleets, RadioBookmarks.mineKeys(watch), pick).toByteArray()
            }
            LogExportKind.GPX, LogExportKind.KML,
            LogExportKind.WIGLE, LogExportKind.GEOJSON -> {
                val pins = SitExport.mapRadios(SitExport.rows(devices, radios, pick, fleets), radios)
                renderSitGeoExport(shown, this, pick, GeoExport.formatOf(kind)!!, pins, deviceInfo(), custom, notes, kind).toByteArray()
            }
            LogExportKind.ATAK -> {
                val now = System.currentTimeMillis()
                val packed = packSitTakPackage(shown, radios, fleets, this, now, pick) ?: error(SitExport.emptyHint(kind, radios))
                zipSitTakPackage(packed, win, now)
            }
            LogExportKind.COLLECTION -> CollectionHealth.jsonl(win.collection, win.from, win.to).toByteArray()
        }
    }

    /** Shares the sit in the chosen kind. */
    fun startSitExport() = launchExport(LanguageText.text("ui.could.not.export")) {
        ExportUi(share = buildSitExportIntent(this@VeltazaViewModel), shareTitle = LanguageText.text("reports.sit.export"))
    }

    /** Writes the sit in the chosen kind to a document the user picked. */
    fun saveSitExport(uri: Uri) = launchExport(LanguageText.text("ui.could.not.export")) {
        publishExport(0.05f, LanguageText.text("ui.saving.sit.export"))
        sitSaveToUri(this@VeltazaViewModel, uri)
        ExportUi(saved = true, noticeMessage = LanguageText.text("ui.saved.label"))
    }

    /** The window, radios and marks a debrief of the current choice covers. */
    internal fun debriefSource(now: Long): Triple<DebriefWindow, SitDebrief?, List<Sighting>> {
        val file = app.sits.open?.toFile() ?: app.sits.ui.value.selectedId?.let { app.sits.sitFile(it) }
        if (file == null) {
            val window = DebriefWindow.last(now)
            return Triple(window, null, DebriefReport.inWindow(app.devices.devices.value, window))
        }
        val s = file.summary
        val source = SitDebrief(
            s.name, s.startAt, s.endAt ?: now, file.radios.map { it.toSighting() }, file.operatorPath,
            file.floods, file.gnss, file.cells, file.pathCameras, file.swarms, file.battery, file.droneNear, file.quiet, file.collection,
        )
        return Triple(DebriefWindow(s.startAt, s.endAt ?: now, s.name), source, source.devices)
    }

    /** The cameras a debrief counts along the path: the sit's saved ones, with the layers' switches. */
    fun debriefCameras(savedCameras: List<FlockCamera>): PathCameras.Report {
        val s = app.config.settings
        return PathCameras.Report(s.flockLayer, s.sensorLayer) { lat, lon, m ->
            savedCameras.filter { Geo.meters(lat, lon, it.lat, it.lon) <= m }
        }
    }

    /** The log's radios of the window that memory no longer holds, and whether the log was read at all. */
    internal suspend fun debriefCollected(window: DebriefWindow, devices: List<Sighting>): Pair<List<Sighting>, Boolean> {
        val known = devices.mapTo(HashSet()) { it.key }
        val logged = runCatching { app.logs.readRadios() }.getOrNull() ?: return emptyList<Sighting>() to false
        return logged.filter { it.key !in known && it.lastSeen >= window.startAt && it.firstSeen <= window.endAt }.map { r ->
            Sighting(key = r.key, kind = r.kind, mac = r.mac, name = r.name, rssi = r.rssi, firstSeen = r.firstSeen, lastSeen = r.lastSeen, hitCount = r.hits)
        } to true
    }

    /** The debrief document of the current choice. */
    internal suspend fun debriefDoc(now: Long): DebriefDoc {
        val (window, source, devices) = debriefSource(now)
        val settings = app.config.settings
        val saved = source?.pathCameras.orEmpty()
        val collected = debriefCollected(window, devices)
        VeltazaViewModelFieldDebriefDocPlacesFound(this, 0.2f, LanguageText.text("ui.building.debrief"))()
        return VeltazaViewModelFieldDebriefDocDoc(
            devices, app.config.fleets, settings, source?.operatorPath.orEmpty(), now, DebriefPlaces.Off, window, this, source,
            debriefCameras(saved), emptyList(), saved, collected.first.map { MissionLogEntry.of(it) } to collected.second,
        )()
    }

    /** The tiles under the debrief's path map, when the map may be fetched or is cached. */
    internal suspend fun debriefTiles(figure: SitPathPlot.Figure?): List<PathTiles.Tile> {
        val samples = figure?.tracks?.flatMap { it.samples }.orEmpty()
        if (samples.size < 2) return emptyList()
        val s = app.config.settings
        val box = PathTiles.expandToPlot(samples.minOf { it.lat }, samples.maxOf { it.lat }, samples.minOf { it.lon }, samples.maxOf { it.lon })
        return runCatching {
            PathTiles.loadBox(
                app, box[0], box[1], box[2], box[3], forPrint = true, basemap = s.mapBasemap, mapKey = mapKey(s.mapBasemap),
                overlays = emptySet(), onTile = null, online = s.onlineLookup, margin = false,
            ).tiles
        }.getOrDefault(emptyList())
    }

    /** Shares the field debrief as text. */
    fun startFieldDebrief() = launchExport(LanguageText.text("ui.could.not.write.debrief.2")) {
        val now = System.currentTimeMillis()
        val doc = debriefDoc(now)
        val file = File(exportDir(), "veltaza-debrief-${exportStamp()}.txt")
        DebriefPlainTextWriter(exportDir(), doc, file, this@VeltazaViewModel, LanguageText.text("ui.writing.debrief")).write(this)
        ExportUi(share = shareFile(file, "text/plain", doc.heading, "debrief"), shareTitle = LanguageText.text("reports.debrief"))
    }

    /** Shares the field debrief as a PDF. */
    fun startFieldDebriefPdf() = launchExport(LanguageText.text("ui.could.not.write.debrief")) {
        val now = System.currentTimeMillis()
        val doc = debriefDoc(now)
        val file = File(exportDir(), "veltaza-debrief-${exportStamp()}.pdf")
        DebriefPdfWriter(
            doc, file, debriefTiles(doc.pathFigure), doc.extraFigures.map { debriefTiles(it) }, this@VeltazaViewModel,
            LanguageText.text("ui.laying.out.debrief.pdf"), LanguageText.text("ui.writing.debrief.pdf"),
        ).write()
        ExportUi(share = shareFile(file, "application/pdf", doc.heading, "debrief"), shareTitle = LanguageText.text("reports.debrief.pdf"))
    }

    /** Puts the debrief's AI prompt on the clipboard. */
    fun startAiExport() = launchExport(LanguageText.text("ui.could.not.export")) {
        val now = System.currentTimeMillis()
        publishExport(0.1f, LanguageText.text("ui.building.ai.export.prompt"))
        val (window, source, devices) = debriefSource(now)
        val saved = source?.pathCameras.orEmpty()
        val text = aiExportText(
            this@VeltazaViewModel, devices, app.config.fleets, app.config.settings, now, source?.operatorPath.orEmpty(),
            DebriefPlaces.Off, window, source, debriefCameras(saved), emptyList(), saved, debriefCollected(window, devices),
        )
        copyText("ai-export", text)
        ExportUi(noticeMessage = LanguageText.text("ui.copied.label"))
    }

    /** The SitRep of the current choice, built by [buildSitReport] and copied by [copySitReport]. */
    val sitReport = MutableStateFlow("")

    /** Builds the SitRep: the debrief's heading, window, takeaway and section titles with their first lines. */
    fun buildSitReport() = launchExport(LanguageText.text("ui.could.not.export")) {
        val doc = debriefDoc(System.currentTimeMillis())
        sitReport.value = buildString {
            append(doc.heading).append('\n').append(doc.windowLine).append('\n')
            for (s in doc.sections) append(s.number).append(". ").append(s.title).append(": ").append(s.body.lineSequence().firstOrNull().orEmpty()).append('\n')
            append(LanguageText.text("report.takeaway", mapOf("text" to doc.takeaway)))
        }
        ExportUi()
    }

    /** Copies the SitRep, building it first when none was built. */
    fun copySitReport() = launchExport(LanguageText.text("ui.could.not.export")) {
        if (sitReport.value.isBlank()) {
            val doc = debriefDoc(System.currentTimeMillis())
            sitReport.value = doc.heading + "\n" + doc.windowLine + "\n" + LanguageText.text("report.takeaway", mapOf("text" to doc.takeaway))
        }
        copyText("sitrep", sitReport.value)
        ExportUi(noticeMessage = LanguageText.text("ui.copied.label"))
    }

    /** Copies a short note: the window, the radio count and the takeaway. */
    fun copySitNote() = launchExport(LanguageText.text("ui.could.not.export")) {
        val doc = debriefDoc(System.currentTimeMillis())
        copyText("sit-note", doc.windowLine + " · " + doc.takeaway)
        ExportUi(noticeMessage = LanguageText.text("ui.copied.label"))
    }

    /** Chooses the saved sit the current one is compared with. */
    fun selectCompareSit(id: String?) {
        viewModelScope.launch { app.sits.selectCompare(id) }
    }

    /** The two sides of a compare: the current sit (or the last minutes) and the chosen second sit. */
    internal fun compareSides(): Pair<SitDiff.Side, SitDiff.Side> {
        val fleets = app.config.fleets
        val watch = app.config.watchlist
        val (window, source, devices) = debriefSource(System.currentTimeMillis())
        val thisSide = SitDiff.side(
            window.sitName ?: LanguageText.text("ui.last.15.minutes"), window.startAt, window.endAt,
            devices, source?.operatorPath.orEmpty(), fleets, watch,
        )
        val id = app.sits.ui.value.compareId ?: error(LanguageText.text("ui.save.second.sit.compare"))
        val file = app.sits.sitFile(id) ?: error(LanguageText.text("ui.save.second.sit.compare"))
        val second = SitDiff.side(
            file.summary.name, file.summary.startAt, file.summary.endAt ?: file.summary.startAt,
            file.radios.map { it.toSighting() }, file.operatorPath, fleets, watch,
        )
        return thisSide to second
    }

    /** The signature names a compare always lists in both: the watched signatures. */
    internal fun compareRangeNames(): Set<String> {
        val watched = RadioBookmarks.watchedFleetIds(app.config.watchlist)
        return app.config.fleets.filter { it.id in watched }.mapTo(HashSet()) { it.name }
    }

    /** Shares the compare of the two sits as text. */
    fun startSitCompare() = launchExport(LanguageText.text("ui.could.not.export")) {
        val (a, b) = compareSides()
        val doc = buildSitCompareDoc(this, 0.05f, a, b, compareRangeNames(), !app.config.settings.debriefShowAllRadios, app.config.settings.demoMode, SIT_COMP_WRITE_FRAC, this@VeltazaViewModel, LanguageText.text("ui.sit.compare.2"))
        val file = File(exportDir(), "veltaza-compare-${exportStamp()}.txt")
        writeSitCompareText(exportDir(), doc, file, this@VeltazaViewModel, LanguageText.text("ui.writing.sit.compare"))
        ExportUi(share = shareFile(file, "text/plain", doc.heading, "compare"), shareTitle = LanguageText.text("reports.compare"))
    }

    /** Shares the compare of the two sits as a PDF. */
    fun startSitComparePdf() = launchExport(LanguageText.text("ui.could.not.export")) {
        val (a, b) = compareSides()
        val doc = buildSitCompareDoc(this, 0.05f, a, b, compareRangeNames(), !app.config.settings.debriefShowAllRadios, app.config.settings.demoMode, 0.32f, this@VeltazaViewModel, LanguageText.text("ui.sit.compare.pdf"))
        val file = File(exportDir(), "veltaza-compare-${exportStamp()}.pdf")
        writeSitComparePdf(
            doc, file, debriefTiles(doc.pathFigure), doc.extraFigures.map { debriefTiles(it) }, this@VeltazaViewModel,
            LanguageText.text("ui.laying.out.sit.compare"), LanguageText.text("ui.writing.sit.compare"),
        )
        ExportUi(share = shareFile(file, "application/pdf", doc.heading, "compare"), shareTitle = LanguageText.text("reports.compare.pdf"))
    }

    /** Puts the compare's AI prompt on the clipboard. */
    fun startSitCompareAiExport() = launchExport(LanguageText.text("ui.could.not.write.compare")) {
        val (a, b) = compareSides()
        val text = buildSitCompareAiPrompt(a, b, app.config.settings.demoMode, this@VeltazaViewModel, LanguageText.text("ui.building.compare.ai.export"))
        copyText("compare-ai-export", text)
        ExportUi(noticeMessage = LanguageText.text("ui.copied.label"))
    }

    // --- Settings (maps, GNSS, cells) ---

    /** The plate-reader list's download: progress, notes, and the question before it. */
    val _flockUi = MutableStateFlow(FlockLayerUi())
    val flockUi: StateFlow<FlockLayerUi> = _flockUi

    /** The other-sensor list's download, as [flockUi]. */
    val _sensorUi = MutableStateFlow(FlockLayerUi())
    val sensorUi: StateFlow<FlockLayerUi> = _sensorUi

    val flockIndex: FlockIndex get() = app.flockIndex
    val flockRevision: StateFlow<Int> get() = app.flockRevision

    /** The camera ahead that the voice alert names, or null before any. */
    val cameraAhead: StateFlow<String?> get() = app.cameraAhead

    fun setFlockLayer(on: Boolean) = setSensorLayer(SensorList.PLATES, on)
    fun setSensorLayer(on: Boolean) = setSensorLayer(SensorList.OTHER, on)
    fun updateFlockLayer() = askSensorDownload(SensorList.PLATES, update = true)
    fun updateSensorLayer() = askSensorDownload(SensorList.OTHER, update = true)
    fun confirmFlockDownload() = startSensorDownload(SensorList.PLATES)
    fun confirmSensorDownload() = startSensorDownload(SensorList.OTHER)
    fun dismissFlockDownload() = _flockUi.update { it.copy(confirm = false, confirmUpdate = false) }
    fun dismissSensorDownload() = _sensorUi.update { it.copy(confirm = false, confirmUpdate = false) }

    /** A problem with a map's key to show, or null. */
    val _mapNotice = MutableStateFlow<MapKeyNotice?>(null)
    val mapNotice: StateFlow<MapKeyNotice?> = _mapNotice

    /** The key saved for [basemap]'s service, or "" without one. */
    fun mapKey(basemap: MapBasemap): String = basemap.service?.let(app.mapKeys::read).orEmpty()

    fun dismissMapNotice() {
        _mapNotice.value = null
    }

    /** The imported offline maps, in import order. */
    val offlineMaps = MutableStateFlow<List<OfflineMapEntry>>(emptyList())
    val offlineImporting = MutableStateFlow(false)

    /** The language key of why the last map file was refused, or null. */
    val offlineRefusal = MutableStateFlow<String?>(null)

    fun dismissOfflineRefusal() {
        offlineRefusal.value = null
    }

    /** Draws the offline map at [index] of [offlineMaps] instead of the basemap. */
    fun selectOfflineMap(index: Int) {
        val entry = offlineMaps.value.getOrNull(index) ?: return
        updateSettings { it.copy(offlineMapId = entry.id, offlineMapName = entry.label) }
    }

    fun setOfflineRowsFlipped(id: String, flipped: Boolean) {
        viewModelScope.launch {
            offlineMaps.value = withContext(Dispatchers.IO) {
                app.offlineMaps.setRowsFlipped(id, flipped)
                app.offlineMaps.list()
            }
        }
    }

    /** The GNSS calibration's progress and outcome. */
    val _gnssCalibration = MutableStateFlow(GnssCalibrationState())
    val gnssCalibration: StateFlow<GnssCalibrationState> = _gnssCalibration
    var gnssCalJob: Job? = null

    fun stopGnssCalibration() {
        gnssCalJob?.cancel()
    }

    /** The raw GNSS recordings, newest first. */
    val gnssRecordings: StateFlow<List<GnssRawRecording>> get() = app.gnssRaw.recordings

    fun forgetCellPlace(placeId: String) = app.cells.forget(placeId, System.currentTimeMillis())

    fun removeCell(placeId: String, key: String) = app.cells.removeCell(placeId, key)

    /** Draws [basemap] under the maps instead of an offline map; one that needs a key the phone lacks says so. */
    fun selectBasemap(basemap: BasemapSource) {
        updateSettings { it.copy(mapBasemap = basemap, offlineMapId = "", offlineMapName = "") }
        if (basemap.needsKey && mapKey(basemap).isEmpty()) _mapNotice.value = MapKeyNotice(basemap, MapKeyProblem.MISSING)
    }

    /**
     * Keeps [raw] as the key of [basemap]'s service once its field is done with; a blank field
     * drops the key, and a key that cannot be one is refused with a notice.
     */
    fun finishMapKey(basemap: BasemapSource, raw: String) {
        val service = basemap.service ?: return
        if (raw.isBlank()) {
            app.mapKeys.clear(service)
        } else if (MapKey.verdict(raw) == MapKey.Verdict.DENIED || !app.mapKeys.save(service, raw)) {
            _mapNotice.value = MapKeyNotice(basemap, MapKeyProblem.DENIED)
        } else if (_mapNotice.value?.basemap == basemap) {
            _mapNotice.value = null
        }
        mapKeyRevision.update { it + 1 }
    }

    /** Copies the picked map files into the app; each one kept becomes the map drawn, a refused one says why. */
    fun importOfflineMaps(uris: List<Uri>) {
        if (uris.isNotEmpty()) viewModelScope.launch { importOfflineMapFiles(uris) }
    }

    /** Deletes the imported map [id]; the maps go back to the basemap when it was the one drawn. */
    fun removeOfflineMap(id: String) {
        viewModelScope.launch {
            offlineMaps.value = withContext(Dispatchers.IO) {
                app.offlineMaps.remove(id)
                app.offlineMaps.list()
            }
            updateSettings { if (it.offlineMapId == id) it.copy(offlineMapId = "", offlineMapName = "") else it }
        }
    }

    /** Deletes the saved map tiles; the maps load them again when next shown. */
    fun clearSavedMaps() {
        viewModelScope.launch { clearSavedMapsTask(this@VeltazaViewModel) }
    }

    /** Listens to the receiver for a minute and keeps what it shows as this phone's GNSS profile. */
    fun startGnssCalibration() {
        if (gnssCalJob?.isActive != true) gnssCalJob = viewModelScope.launch { calibrateGnss() }
    }

    /** Offers the raw GNSS recording [name] to another app, as a file it may read. */
    fun shareGnssRecording(name: String) {
        val file = app.gnssRaw.file(name) ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/csv")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "${app.packageName}.files", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        app.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** How many bytes the detection log holds on disk. */
    fun logBytes(): Long = app.logs.bytes()

    // Runs once the members above are set, as the jobs it starts read them.
    init {
        app.watchSettings()
        viewModelScope.launch {
            refreshSensorLists()
            offlineMaps.value = withContext(Dispatchers.IO) { app.offlineMaps.list() }
        }
    }

    // --- Settings (catalog, language, TAK, bookmarks, status) ---

    /** The language in force, an import waiting for its confirm, and an error to show. */
    val _language = MutableStateFlow(LanguageUiState())
    val language: StateFlow<LanguageUiState> = _language

    /** A line the settings show once over the screen (an import's outcome), or null. */
    val _settingsNotice = MutableStateFlow<String?>(null)
    val settingsNotice: StateFlow<String?> = _settingsNotice

    /** How many bytes the tracker-pass trace holds. */
    val trackerPassBytes: StateFlow<Long> get() = app.trackerPass.bytes

    fun dismissSettingsNotice() {
        _settingsNotice.value = null
    }

    /** Reads at most [maxBytes] from a picked file. */
    suspend fun readImportBytes(uri: Uri, maxBytes: Int): ByteArray = withContext(Dispatchers.IO) {
        app.contentResolver.openInputStream(uri)?.use { ImportFiles.read(it, maxBytes) }
            ?: throw ImportFileException("ui.could.not.read.file")
    }

    suspend fun readImportText(uri: Uri, maxBytes: Int): String = String(readImportBytes(uri, maxBytes), Charsets.UTF_8)

    /** Has [write] put a file in the app's cache as [name] and offers it to another app. */
    private suspend fun shareWritten(name: String, mime: String, write: suspend (File) -> Unit) {
        val file = File(app.cacheDir, "share/$name")
        withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            write(file)
        }
        shareFile(file, mime)
    }

    private fun shareFile(file: File, mime: String) {
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.files", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        send.clipData = android.content.ClipData.newRawUri(file.name, uri)
        app.startActivity(Intent.createChooser(send, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun day(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    // Signature catalog.

    fun signaturePackJson(): String = SignatureExchange.encode(app.config.fleets, app.config.config.value.version)

    fun suggestedSignaturesName(): String = "veltaza-signatures-${day()}.json"

    fun startSignatureShare() {
        viewModelScope.launch {
            runCatching { shareWritten(suggestedSignaturesName(), "application/json") { writeSignatureShare(it, signaturePackJsonAsync()) } }
                .onFailure { _settingsNotice.value = LanguageText.text("ui.could.not.open.share") }
        }
    }

    fun saveSignatures(uri: Uri) {
        viewModelScope.launch {
            runCatching { writeSignaturesToUri(uri, loadSignaturePackJson()) }
                .onFailure { e -> _settingsNotice.value = e.message ?: e.toString() }
        }
    }

    fun importSignatures(uri: Uri) {
        viewModelScope.launch {
            _settingsNotice.value = runCatching { VeltazaViewModelImportSignaturesSummary(this@VeltazaViewModel, uri)() }
                .getOrElse { e -> LanguageText.text("ui.could.not.import.signatures") + (if (e is ImportFileException) ": " + LanguageText.text(e.key) else "") }
        }
    }

    /** The summary, and a line saying the file came from a newer catalog when [newer]. */
    fun newerNote(newer: Boolean, summary: String): String =
        if (newer) summary + "\n" + LanguageText.text("catalog.needs.app.body") else summary

    /** Brings back the stock catalog and presets; the signatures and filters added are deleted. */
    fun restoreAllDefaults() = app.config.restoreAllDefaults()

    /** Fetches the stock catalog from the project's repository and refreshes the stock rows. */
    fun updateStockCatalogFromGitHub() {
        _settingsNotice.value = LanguageText.text("ui.updating.stock.catalog")
        viewModelScope.launch {
            val text = withContext(Dispatchers.IO) { fetchStockCatalog() }
            if (text == null) {
                _settingsNotice.value = LanguageText.text("ui.could.not.reach.catalog")
                return@launch
            }
            val result = runCatching { SignatureExchange.parsePack(text) }
                .map { app.config.updateStock(it.pack, it.skippedDecode) }
                .getOrElse { StockCatalogUpdateResult(error = LanguageText.text("catalog.failed.read")) }
            _settingsNotice.value = when {
                result.error != null -> LanguageText.text("ui.could.not.import.catalog") + ": " + result.error
                result.alreadyLatest -> LanguageText.text("ui.already.latest.catalog")
                else -> LanguageText.text("ui.catalog.updated") + ": +${result.added}, ~${result.updated}"
            }
        }
    }

    // Settings backup.

    fun settingsPackJson(): String = app.config.config.value.let {
        SettingsPack.encode(SettingsPack(settings = it.settings, presets = it.presets, watchlist = it.watchlist))
    }

    fun suggestedSettingsName(): String = "veltaza-settings-${day()}.json"

    fun startSettingsShare() {
        viewModelScope.launch {
            runCatching { shareWritten(suggestedSettingsName(), "application/json") { writeSettingsShare(it, settingsPackJsonAsync()) } }
                .onFailure { _settingsNotice.value = LanguageText.text("ui.could.not.open.share") }
        }
    }

    fun saveSettings(uri: Uri) {
        viewModelScope.launch {
            runCatching { writeTextToUri(uri, settingsPackJsonAsync()) }
                .onFailure { e -> _settingsNotice.value = e.message ?: e.toString() }
        }
    }

    /** A settings file's TAK switch and destination, waiting for the user's yes; null when none. */
    val _importedTak = MutableStateFlow<AppSettings?>(null)
    val importedTak: StateFlow<AppSettings?> = _importedTak

    /**
     * Takes the switches, presets and watchlist of a settings file. Where the TAK feed sends and
     * whether it is on stay as they are until the user says yes to the file's ([importedTak]).
     */
    fun importSettings(uri: Uri) {
        viewModelScope.launch {
            val pack = runCatching { VeltazaViewModelImportSettingsText(this@VeltazaViewModel, uri)() }.getOrNull()?.let(SettingsPack::parse)
            if (pack == null) {
                _settingsNotice.value = LanguageText.text("ui.could.not.import.settings")
                return@launch
            }
            val file = pack.settings
            val mine = app.config.settings
            val asks = file.takEnabled != mine.takEnabled || file.takHost != mine.takHost || file.takPort != mine.takPort
            app.config.update { c ->
                val tak = c.settings
                c.copy(
                    settings = pack.settings.copy(takEnabled = tak.takEnabled, takHost = tak.takHost, takPort = tak.takPort),
                    presets = pack.presets.ifEmpty { c.presets },
                    watchlist = pack.watchlist,
                )
            }
            if (asks) _importedTak.value = file else _settingsNotice.value = LanguageText.text("ui.settings.imported")
        }
    }

    /** Answers the question about a settings file's TAK values: [use] takes them, else they are dropped. */
    fun answerImportedTak(use: Boolean) {
        val file = _importedTak.value ?: return
        _importedTak.value = null
        if (use) updateSettings { it.copy(takEnabled = file.takEnabled, takHost = file.takHost, takPort = file.takPort) }
        _settingsNotice.value = LanguageText.text("ui.settings.imported")
    }

    // Language.

    private fun showLanguage(snap: LanguageSnapshot) {
        LanguageText.apply(snap.strings, snap.activeBundled)
        _language.update { it.copy(snap = snap) }
    }

    fun chooseLanguage(choice: String) {
        viewModelScope.launch { showLanguage(withContext(Dispatchers.IO) { chooseLanguageSnapshot(this@VeltazaViewModel, choice) }) }
    }

    /** Reads a picked language pack and shows what importing it would do. */
    fun importLanguage(uri: Uri) {
        viewModelScope.launch {
            val parsed = runCatching { LanguagePack.parse(VeltazaViewModelImportLanguageBytes(this@VeltazaViewModel, uri)()) }
                .getOrElse { e -> LanguageParse.Reject((e as? ImportFileException)?.key ?: "language.err.not") }
            _language.update {
                when (parsed) {
                    is LanguageParse.Ok -> it.copy(pending = parsed.preview, errorKey = null)
                    is LanguageParse.Reject -> it.copy(pending = null, errorKey = parsed.messageKey)
                }
            }
        }
    }

    fun confirmLanguageImport() {
        val pending = _language.value.pending ?: return
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { confirmLanguageSnapshot(this@VeltazaViewModel, pending) } }
                .onSuccess { showLanguage(it); _language.update { s -> s.copy(pending = null) } }
                .onFailure { _language.update { s -> s.copy(pending = null, errorKey = "import.failed.save") } }
        }
    }

    fun cancelLanguageImport() = _language.update { it.copy(pending = null) }

    fun dismissLanguageError() = _language.update { it.copy(errorKey = null) }

    fun dismissLanguageAi() {
        val tag = _language.value.snap.activeBundled ?: return
        viewModelScope.launch { showLanguage(withContext(Dispatchers.IO) { app.language.markAiSeen(tag, Locale.getDefault()) }) }
    }

    fun dismissLanguageDoor() {
        viewModelScope.launch { showLanguage(withContext(Dispatchers.IO) { app.language.dismissDoor(Locale.getDefault()) }) }
    }

    fun removeLanguagePack() {
        viewModelScope.launch { showLanguage(withContext(Dispatchers.IO) { removeDefaultLanguageSnapshot() }) }
    }

    /** Shares the English template a translator starts from. */
    fun startLanguageTemplateShare() {
        viewModelScope.launch {
            runCatching { shareWritten("veltaza-language-template.json", "application/json") { LanguageTemplateFileWriter(it, LanguageTemplateJsonBuilder().build()).write() } }
                .onFailure { _language.update { it.copy(errorKey = "language.report.failed") } }
        }
    }

    /** Shares the report of the import waiting for its confirm. */
    fun startLanguageReportShare() {
        val pending = _language.value.pending ?: return
        viewModelScope.launch {
            runCatching { shareWritten("veltaza-language-report.txt", "text/plain") { LanguageReportFileWriter(it, LanguageReportTextBuilder(pending).build()).write() } }
                .onFailure { _language.update { it.copy(errorKey = "language.report.failed") } }
        }
    }

    // Tracker.

    fun shareTrackerPass() {
        val file = app.trackerPass.shareFile() ?: return
        runCatching { shareFile(file, "text/csv") }.onFailure { _settingsNotice.value = LanguageText.text("ui.could.not.open.share") }
    }

    // Spoken names.

    private fun spokenNames(transform: (List<SpokenName>) -> List<SpokenName>) =
        updateSettings { it.copy(spokenNames = transform(it.spokenNames)) }

    fun saveSpokenName(fleetId: String, network: String, label: String) = spokenNames { SpokenNames.save(it, fleetId, network, label) }

    fun updateSpokenName(id: String, network: String, label: String) = spokenNames { rows ->
        val row = rows.firstOrNull { it.id == id } ?: return@spokenNames rows
        SpokenNames.save(rows, row.fleetId, network, label, replacing = id)
    }

    fun removeSpokenName(fleetId: String, network: String) = spokenNames { SpokenNames.remove(it, fleetId, network) }

    fun deleteSpokenName(id: String) = spokenNames { SpokenNames.delete(it, id) }

    // Radio bookmarks.

    private fun editTarget(target: WatchTarget, transform: (WatchTarget) -> WatchTarget) =
        app.config.update { c -> c.copy(watchlist = c.watchlist.map { if (it.id == target.id) transform(it) else it }) }

    fun setTargetState(target: WatchTarget, alert: Boolean) = editTarget(target) { it.copy(alert = alert) }

    fun setTargetNotify(target: WatchTarget, notify: Boolean) = editTarget(target) { it.copy(notify = notify) }

    fun setTargetGroup(target: WatchTarget, fleetId: String?) = editTarget(target) { it.copy(fleetId = fleetId) }

    fun setTargetTint(target: WatchTarget, mine: Boolean) = editTarget(target) { it.copy(mine = mine) }

    fun renameTarget(target: WatchTarget, label: String) = editTarget(target) { it.copy(label = label.trim().ifEmpty { it.label }) }

    fun removeTarget(target: WatchTarget) = removeRadioBookmark(target.id)

    fun removeRadioBookmark(id: String) = app.config.deleteWatchTarget(id)

    /** Removes every bookmark; the signature watches stay. */
    fun clearRadioBookmarks() = app.config.update { c -> c.copy(watchlist = c.watchlist.filter { it.deviceKey == null }) }

    // Trusted networks.

    val trustedBook: StateFlow<TrustedBook> get() = app.trusted.bookFlow

    /** Why the last trusted-network import was refused, as a language key, or null. */
    val trustedImportProblem: StateFlow<String?> get() = app.trusted.importProblem

    fun exportTrusted(uri: Uri) {
        viewModelScope.launch {
            runCatching { writeTextToUri(uri, withContext(Dispatchers.IO) { app.trusted.exportText() }) }
                .onFailure { e -> _settingsNotice.value = e.message ?: e.toString() }
        }
    }

    fun importTrusted(uri: Uri) {
        viewModelScope.launch {
            val text = runCatching { readImportText(uri, ImportFiles.TRUSTED_MAX) }
                .getOrElse { e -> app.trusted.noteImportProblem((e as? ImportFileException)?.key ?: "trusted.import.bad"); return@launch }
            withContext(Dispatchers.IO) { app.trusted.importText(text) }
        }
    }

    fun forgetTrusted(ssid: String) = app.trusted.forget(ssid)
    fun pauseTrusted(ssid: String, on: Boolean) = app.trusted.setPaused(ssid, on)
    fun setTrustedTravels(ssid: String, on: Boolean) = app.trusted.setTravels(ssid, on)
    fun removeTrustedAp(ssid: String, bssid: String) = app.trusted.removeAp(ssid, bssid)
    fun removeTrustedPlace(ssid: String, index: Int) = app.trusted.removePlace(ssid, index)
    fun stopIgnoringTrusted(ssid: String, bssid: String) = app.trusted.stopIgnore(ssid, bssid)

    // Runs once the members above are set.
    init {
        showLanguage(app.language.current())
        app.watchTak()
    }

    // --- App update ---

    /** The update prompt on screen, or null for none. */
    val _appUpdate = MutableStateFlow<AppUpdatePrompt?>(null)
    val appUpdate: StateFlow<AppUpdatePrompt?> = _appUpdate

    /** Bumped by every new check, install or dismissal, so a superseded job changes nothing. */
    var appUpdateToken = 0
        private set

    /** The package downloaded and found trusted, kept until it is installed. */
    var downloadedApk: File? = null
        private set

    fun updateUserAgent(): String = "Veltaza/${BuildConfig.VERSION_NAME}"

    /** Fetches the release note and offers a newer build than this one, unless it was declined. */
    fun checkForUpdates() {
        val token = ++appUpdateToken
        _appUpdate.value = AppUpdatePrompt.Checking
        viewModelScope.launch {
            val note = withContext(Dispatchers.IO) {
                AppUpdateClient.fetchNote(userAgent = updateUserAgent())?.let(AppUpdate::parse)
            }
            if (token != appUpdateToken) return@launch
            val skipped = withContext(Dispatchers.IO) { AppUpdateSkip.read(app.filesDir) }
            _appUpdate.value = when {
                note == null -> AppUpdatePrompt.Unreachable
                AppUpdate.decide(BuildConfig.VERSION_CODE, note, skipped) is AppUpdateDecision.Newer -> AppUpdatePrompt.Offer(note)
                else -> AppUpdatePrompt.Current(BuildConfig.VERSION_NAME)
            }
        }
    }

    /** Downloads the offered build (or reuses a trusted download) and presents it. */
    fun installOfferedUpdate() {
        val offer = _appUpdate.value as? AppUpdatePrompt.Offer ?: return
        val token = ++appUpdateToken
        viewModelScope.launch { InstallOfferedUpdate(this@VeltazaViewModel, token, offer.note).run() }
    }

    /** Hands a trusted package to the installer, or asks first for leave to install packages. */
    fun presentDownloadedUpdate(file: File) {
        downloadedApk = file
        if (!AppUpdateInstall.allowed(app)) {
            _appUpdate.value = AppUpdatePrompt.Allow
            return
        }
        _appUpdate.value = null
        app.startActivity(AppUpdateInstall.viewIntent(app, file).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openUnknownInstallSettings() {
        app.startActivity(AppUpdateInstall.settingsIntent(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Back from the install-unknown-apps setting: present the download once leave is given. */
    fun onAppUpdateResume() {
        val apk = downloadedApk ?: return
        if (_appUpdate.value == AppUpdatePrompt.Allow && AppUpdateInstall.allowed(app)) presentDownloadedUpdate(apk)
    }

    /** Closes the prompt for now; the next check offers the build again. */
    fun laterAppUpdate() {
        appUpdateToken++
        _appUpdate.value = null
    }

    /** Declines the offered build: it is not offered again, only a newer one. */
    fun dismissAppUpdate() {
        (_appUpdate.value as? AppUpdatePrompt.Offer)?.let { AppUpdateSkip.write(app.filesDir, it.note.versionCode) }
        laterAppUpdate()
    }
}

/** How often the hunt's state follows its readings and the phone's fixes. */
private const val HUNT_STEP_MS = 250L

/** A hunted radio unheard this long has gone quiet. */
private const val HUNT_QUIET_MS = 8_000L
