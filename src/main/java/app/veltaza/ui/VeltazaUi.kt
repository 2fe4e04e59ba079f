package app.veltaza.ui

import app.veltaza.domain.AppSettings
import app.veltaza.domain.FilterPreset
import app.veltaza.domain.FilterState
import app.veltaza.domain.PairingFlood
import app.veltaza.domain.ScanRadioFacts
import app.veltaza.domain.Fleet
import app.veltaza.domain.Sighting
import app.veltaza.domain.SignatureFamilyHint
import app.veltaza.domain.SitUi
import app.veltaza.domain.TakFeedStatus
import app.veltaza.domain.TakLoopbackFacts
import app.veltaza.domain.WatchTarget

/**
 * What the screens show, as one snapshot: the settings and catalog, the live sightings as the
 * filter keeps them, the selected one, and the state of the scan and the display.
 */
data class VeltazaUi(
    val settings: AppSettings = AppSettings(),
    val fleets: List<Fleet> = emptyList(),
    val watchlist: List<WatchTarget> = emptyList(),
    val takInstallTag: String = "",
    val filter: FilterState = FilterState(),
    /** The live sightings the filter keeps, in the list's order. */
    val devices: List<Sighting> = emptyList(),
    val selected: Sighting? = null,
    val displayPaused: Boolean = false,
    val scanning: Boolean = false,
    /** The runtime permissions that scanning needs (location among them) are granted. */
    val locationOn: Boolean = false,
    val wifiNow: Int = 0,
    val bleNow: Int = 0,
    val namedNow: Int = 0,
    /** Why scanning is slowed, or "" when it runs at the chosen pace. */
    val throttleHint: String = "",
    val sit: SitUi = SitUi(),
    val phoneLat: Double? = null,
    val phoneLon: Double? = null,
    // Each part of the app adds its fields below its line.
    // Scanning:
    val scanRadio: ScanRadioFacts = ScanRadioFacts(),
    // Live:
    /** How many radios the arrivals session hides as already seen. */
    val arrivalsHidden: Int = 0,
    /** The running or lingering flood's tally, BLE first; null without one. */
    val flood: PairingFlood.Notice? = null,
    /** How many radios of the list the floods hide. */
    val floodHidden: Int = 0,
    // Detail and hunt:
    /** How the open radio stands as a signature family, once the log has been read for it. */
    val familyHint: SignatureFamilyHint? = null,
    /** The course the walk takes in degrees, NaN without one. */
    val travelDeg: Double = Double.NaN,
    // Filters, signatures and candidates:
    val presets: List<FilterPreset> = emptyList(),
    /** Arrivals only is still learning which radios are already here; the follow session sets it. */
    val arrivalsLearning: Boolean = false,
    // Sits, path, places and aircraft:
    // Exports:
    // Settings (maps, GNSS, cells):
    /** The version of the signature catalog in use. */
    val catalogVersion: Int = 0,
    /** Lines the detection log holds. */
    val logLines: Long = 0,
    // Settings (catalog, language, TAK, bookmarks, status):
    /** How the TAK feed's last tick went. */
    val takStatus: TakFeedStatus = TakFeedStatus(),
    /** Whether the TAK feed's socket is open, and the network it opened on. */
    val takSocket: TakLoopbackFacts = TakLoopbackFacts(),
)
