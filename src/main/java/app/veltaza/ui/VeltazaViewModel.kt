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
import app.veltaza.domain.LanguageText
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
        // Detail and hunt:
        // Filters, signatures and candidates:
        .combine(app.config.config) { ui, config ->
            ui.copy(presets = config.presets, devices = ui.devices.filter { ui.filter.keeps(it, ui.fleets) })
        }
        // Sits, path, places and aircraft:
        .combine(app.sits.ui) { ui, sit -> ui.copy(sit = sit) }
        // Exports:
        // Settings (maps, GNSS, cells):
        .combine(app.config.config) { ui, config -> ui.copy(catalogVersion = config.version) }
        .combine(app.devices.stats) { ui, _ -> ui.copy(logLines = app.logs.lines) }
        // Settings (catalog, language, TAK, bookmarks, status):
        .combine(app.takStatus) { ui, tak -> ui.copy(takStatus = tak) }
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
    val trustedNotice = MutableStateFlow<app.veltaza.domain.TrustedAlert?>(null)

    /** The cell watch's book, whose open episode the tracker notice yields to. */
    val cellBook: StateFlow<app.veltaza.domain.CellBook> get() = app.cells.bookFlow

    /** Opens the radio of a tracker notice; the notice counts as seen and the next one shows. */
    fun openTracker(notice: app.veltaza.domain.TrackerWatch.Notice) {
        app.tracker.seenDevice(notice.deviceKey)
        select(notice.deviceKey)
    }

    /** Steps past the tracker notice on screen. */
    fun dismissTracker() {
        app.tracker.dismissCurrent()
    }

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

    /** True when the radio [key] has its own bookmark on the watchlist. */
    fun isWatched(key: String): Boolean = app.config.watchlist.any { it.deviceKey == key }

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

    /** The radio the hunt follows, set before the "hunt" route opens. */
    val huntKey = MutableStateFlow<String?>(null)

    fun startHunt(device: Sighting, confirmedDetection: Boolean) {
        huntKey.value = device.key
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

    // --- Exports ---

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

    /** Takes the switches, presets and watchlist of a settings file; where the TAK feed sends stays as it is. */
    fun importSettings(uri: Uri) {
        viewModelScope.launch {
            val pack = runCatching { VeltazaViewModelImportSettingsText(this@VeltazaViewModel, uri)() }.getOrNull()?.let(SettingsPack::parse)
            if (pack == null) {
                _settingsNotice.value = LanguageText.text("ui.could.not.import.settings")
                return@launch
            }
            app.config.update { c ->
                val tak = c.settings
                c.copy(
                    settings = pack.settings.copy(takEnabled = tak.takEnabled, takHost = tak.takHost, takPort = tak.takPort),
                    presets = pack.presets.ifEmpty { c.presets },
                    watchlist = pack.watchlist,
                )
            }
            _settingsNotice.value = LanguageText.text("ui.settings.imported")
        }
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
