package app.veltaza.ui

import android.app.Application
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.veltaza.BuildConfig
import app.veltaza.VeltazaApp
import app.veltaza.data.AppUpdateClient
import app.veltaza.data.AppUpdateInstall
import app.veltaza.domain.AppUpdate
import app.veltaza.domain.AppUpdateDecision
import app.veltaza.domain.AppUpdatePrompt
import app.veltaza.domain.AppUpdateSkip
import app.veltaza.domain.AppSettings
import app.veltaza.domain.FilterState
import app.veltaza.domain.Sighting
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
        // Live:
        // Detail and hunt:
        // Filters, signatures and candidates:
        // Sits, path, places and aircraft:
        // Exports:
        // Settings (maps, GNSS, cells):
        // Settings (catalog, language, TAK, bookmarks, status):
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

    // --- Live ---

    // --- Detail and hunt ---

    // --- Filters, signatures and candidates ---

    // --- Sits, path, places and aircraft ---

    // --- Exports ---

    // --- Settings (maps, GNSS, cells) ---

    // --- Settings (catalog, language, TAK, bookmarks, status) ---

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
