package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Everything the user can change or save.
 * Serialized as a whole; missing keys fall back to these defaults.
 */
@Serializable
data class AppSettings(
    // ---- Display ----
    val darkTheme: Boolean = true,
    val keepScreenOn: Boolean = true,

    // ---- Scanning ----
    val intensity: ScanIntensity = ScanIntensity.PERFORMANCE,
    /** Log captures (default ON) */
    val loggingEnabled: Boolean = true,
    val logFormat: LogFormat = LogFormat.CSV,
    /** The log rotates when the live file exceeds this many KB */
    val logRotateKb: Int = 1024,
    /** Seconds without a frame before a device counts as stale */
    val staleSec: Int = 45,

    // ---- Alerts ----
    /** Master switch for the alert actions (beep/voice/shade) */
    val alertsEnabled: Boolean = true,
    val alertBeep: Boolean = true,
    val alertVoice: Boolean = true,
    /** What the spoken alert announces */
    val alertVoiceWhat: AlertVoiceWhat = AlertVoiceWhat.BOTH,
    /** User-recorded names for the voice; empty = none */
    val spokenNames: List<SpokenName> = emptyList(),
    val snapToBeep: Boolean = true,
    val alertShade: Boolean = false,

    // ---- Geo ----
    /** Record a GPS point at capture time */
    val tagLocation: Boolean = true,
    val placeWatch: Boolean = true,
    val onlineLookup: Boolean = true,

    // ---- Map ----
    val mapBasemap: MapBasemap = MapBasemap.OSM,
    /** Layer toggles drawn over the base map; empty = none */
    val mapOverlays: Set<MapOverlay> = emptySet(),
    val flockLayer: Boolean = false,
    val sensorLayer: Boolean = false,
    // Per-layer alert triggers, all off by default
    val flockAlert: Boolean = false,
    val speedAlert: Boolean = false,
    val redAlert: Boolean = false,
    val gunshotAlert: Boolean = false,
    val cameraAlert: Boolean = false,

    val mapFooter: MapFooter = MapFooter.OFF,
    /** Whether the map rotates with the phone (off = north-up) */
    val mapRotate: Boolean = false,
    /** -1 by default */
    val mapFrame: Int = -1,
    val mapCameras: MapCameraMarks = MapCameraMarks.VIEW,
    val mapHome: Int = 0,

    // ---- Radios ----
    val viewMode: ViewMode = ViewMode.BY_CLASS,
    val strengthSort: StrengthSort = StrengthSort.AVERAGE,
    /** The averaging window for AVERAGE mode, in seconds */
    val averageWindowSec: Int = 30,
    val listSort: ListSort = ListSort.STRENGTH,
    val showRssiBar: Boolean = true,
    val showLivePath: Boolean = false,
    val livePathSplit: Float = 0.5f,
    val showFleetName: Boolean = true,
    val showFrequency: Boolean = true,
    val showSeenTimes: Boolean = true,
    val listTitleLine: app.veltaza.domain.ListLine = app.veltaza.domain.ListLine.MAC,
    val listSubtitleLine: app.veltaza.domain.ListLine = app.veltaza.domain.ListLine.NAME_AND_TYPE,
    val decaySec: Int = 10,
    val scanControlsExpanded: Boolean = false,
    val arrivalsOnly: Boolean = false,
    /** The arrivals window, in seconds */
    val arrivalHoldSec: Int = 30,

    // ---- Detection ----
    val detectSsidKeywords: Boolean = true,
    val detectKnownOuis: Boolean = true,
    val detectVendorIes: Boolean = true,
    val detectBleRaven: Boolean = true,
    val demoMode: Boolean = false,
    val debriefShowUnmatchedRandomBle: Boolean = false,
    val debriefShowAllRadios: Boolean = false,
    val wifiFastScan: Boolean = false,

    // ---- Spectrum hunt ----
    val huntBeep: Boolean = false,
    val huntVibrate: Boolean = false,

    // ---- TAK handoff (off by default) ----
    val takEnabled: Boolean = false,
    val takHost: String = "239.2.3.1",
    val takPort: Int = 10011,
    val takAttention: Boolean = true,
    val takPayloadFix: Boolean = true,
    val takWatchlist: Boolean = false,
    val takAllSignatures: Boolean = false,
    val takGnss: TakGnssSend = TakGnssSend.OFF,
    val takGnssHold: TakGnssHold = TakGnssHold.HOUR,
    val takRadioHold: TakGnssHold = TakGnssHold.HOUR,
    val takFlood: TakFloodSend = TakFloodSend.OFF,
    val takCallsign: String = "",

    // ---- App state ----
    val nightMode: Boolean = false,
    val disclaimerAccepted: Boolean = false,
    val disclaimerRev: Int = 0,
    val liveTourDone: Boolean = false,
    val liveTourRev: Int = 0,
    val signatureListSort: SignatureListSort = SignatureListSort.NAME,
    val outlineHideEmpty: Boolean = false,

    // ---- GNSS monitor (off by default) ----
    val gnssMonitor: Boolean = false,
    val gnssSensitivity: GnssSensitivity = GnssSensitivity.MEDIUM,
    val gnssAlertFloor: GnssAlertFloor = GnssAlertFloor.MEDIUM,
    val gnssSpoofChecks: Boolean = false,
    val gnssBeep: Boolean = true,
    val gnssVoice: Boolean = true,
    val gnssShade: Boolean = false,
    val gnssFullTracking: Boolean = false,
    val gnssCorrelation: Boolean = false,
    val gnssInvertAgc: Boolean = false,
    val gnssRawLog: Boolean = false,

    // ---- Trusted-device defense (off by default) ----
    val trustedWatch: Boolean = false,
    val trustedDowngrade: Boolean = true,
    val trustedVendor: Boolean = true,
    val trustedAway: Boolean = true,
    val trustedAwayMeters: Int = 1000,
    val trustedFloorDbm: Int = -85,
    val trustedLearn: Boolean = true,
    val trustedLearnDays: Int = 3,
    val trustedBeep: Boolean = true,
    val trustedVoice: Boolean = true,
    val trustedShade: Boolean = false,
    val trustedAlertFloor: app.veltaza.domain.GnssAlertFloor = app.veltaza.domain.GnssAlertFloor.MEDIUM,
    /** a finding also sends a TAK event */
    val trustedTak: Boolean = false,
    /** that TAK send's hold window */
    val trustedTakHold: app.veltaza.domain.TakGnssHold = app.veltaza.domain.TakGnssHold.HOUR,

    // ---- Cellular watch (off by default) ----
    val cellWatch: Boolean = false,
    val cellWarnNew: Boolean = true,
    val cellWarnDrop: Boolean = true,
    val cellLearnDays: Int = 3,
    val cellBeep: Boolean = true,
    val cellVoice: Boolean = true,
    val cellShade: Boolean = false,

    // ---- Tracker ----
    val trackerFollow: Boolean = false,
    val trackerPlaces: Boolean = false,
)
