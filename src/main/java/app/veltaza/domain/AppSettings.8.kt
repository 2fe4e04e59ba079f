package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Settings snapshot persisted through kotlinx.serialization, with each property name as its stored
 * key. Renaming a property therefore orphans any value already saved under the old name: a
 * property with a default falls back to it, and one without a default makes decoding fail.
 * Properties without a default, such as staleSec, the alert, map, list, display and GNSS groups,
 * and trustedFloorDbm, are required both by the constructor and in decoded input, so a missing key
 * raises a serialization error rather than a fallback value. Properties with a default can be
 * absent from input and take that default. With an encoder left at its default configuration, they
 * are also omitted from output while they still equal the default. Adding a new setting is only
 * backward compatible with data saved earlier when it carries a default. Because this is a data
 * class, equality and copy() cover every property, so changing one setting means copying the whole
 * snapshot.
 */
@Serializable
data class AppSettings(
    val darkTheme: Boolean = true,                 // dark vs light color scheme
    val keepScreenOn: Boolean = true,

    // --- Scanning ---
    val intensity: ScanIntensity = ScanIntensity.Normal,

    // --- Logging / capture ---
    val loggingEnabled: Boolean = true,
    val logFormat: LogFormat = LogFormat.Both,
    val logRotateKb: Int = 4096,
    val staleSec: Int,

    // --- Alerts ---
    val alertsEnabled: Boolean,
    val alertBeep: Boolean,
    val alertVoice: Boolean,
    val alertVoiceWhat: AlertVoiceWhat,
    val spokenNames: List<SpokenName>,
    val snapToBeep: Boolean,
    val alertShade: Boolean,
    val tagLocation: Boolean,
    val placeWatch: Boolean,
    val onlineLookup: Boolean,

    // --- Map ---
    val mapBasemap: MapBasemap,
    val mapOverlays: Set<MapOverlay>,
    val flockLayer: Boolean,
    val sensorLayer: Boolean,
    val flockAlert: Boolean,
    val speedAlert: Boolean,
    val redAlert: Boolean,
    val gunshotAlert: Boolean,
    val cameraAlert: Boolean,
    val mapFooter: MapFooter,
    val mapRotate: Boolean,
    val mapFrame: Int,
    val mapCameras: MapCameraMarks,
    val mapHome: Int,

    // --- List / view ---
    val viewMode: ViewMode,
    val strengthSort: StrengthSort,
    val averageWindowSec: Int,
    val listSort: ListSort,
    val showRssiBar: Boolean,
    val showLivePath: Boolean,
    val livePathSplit: Float,
    val showFleetName: Boolean,
    val showFrequency: Boolean,
    val showSeenTimes: Boolean,
    val listTitleLine: ListLine,
    val listSubtitleLine: ListLine,
    val decaySec: Int,
    val scanControlsExpanded: Boolean,
    val arrivalsOnly: Boolean,
    val arrivalHoldSec: Int,

    // --- Detection: which signal-match families count as confirmed-match alerts; all on by default.
    val detectSsidKeywords: Boolean = true,
    val detectKnownOuis: Boolean = true,
    val detectVendorIes: Boolean = true,
    val detectBleRaven: Boolean = true,

    // --- Testing ---
    /** Opt-in demo mode: replays scripted detections through the normal detection, alert and TAK path. */
    val demoMode: Boolean = false,

    /** Debrief: show unmatched/random-MAC BLE devices. */
    val debriefShowUnmatchedRandomBle: Boolean = true,
    /** Debrief: show devices from all radios. */
    val debriefShowAllRadios: Boolean = false,
    /** Fast Wi-Fi scanning. */
    val wifiFastScan: Boolean = false,

    // --- Hunt mode: proximity feedback for locating a contact ---
    /** Beep on each new sighting. */
    val huntBeep: Boolean = false,
    /** Vibrate on each new sighting. */
    val huntVibrate: Boolean = false,

    // --- CoT / TAK ---
    val takEnabled: Boolean = false,
    val takHost: String = "",
    val takPort: Int = 6969,
    val takAttention: Boolean = false,
    /** Attach a sanitized raw-evidence detail block to CoT `<remarks>`. */
    val takPayloadFix: Boolean = false,
    /** Watchlist gate: when on, TAK carries only watchlisted and pinned devices; when off, every captured device. */
    val takWatchlist: Boolean = true,
    /** Send all eligible captured markers to TAK, not only watchlisted ones. */
    val takAllSignatures: Boolean = false,
    /** When to send GNSS-loss alerts to TAK. */
    val takGnss: TakGnssSend = TakGnssSend.Off,
    /** Absence hold used by [takGnss]. */
    val takGnssHold: TakGnssHold = TakGnssHold.M1_LOSE60_MISS5M,
    /** Absence hold for radio-absence TAK alerts. */
    val takRadioHold: TakGnssHold = TakGnssHold.Off,
    /** Cursor-on-target send volume. */
    val takFlood: TakFloodSend = TakFloodSend.Off,
    /** Callsign prefix shown on TAK markers; may be empty. */
    val takCallsign: String = "",

    // --- Display / onboarding ---
    val nightMode: Boolean,
    val disclaimerAccepted: Boolean,
    val disclaimerRev: Int,
    val liveTourDone: Boolean,
    val liveTourRev: Int,
    val signatureListSort: SignatureListSort,
    val outlineHideEmpty: Boolean,

    // --- GNSS monitor ---
    val gnssMonitor: Boolean,
    val gnssSensitivity: GnssSensitivity,
    val gnssAlertFloor: GnssAlertFloor,
    val gnssSpoofChecks: Boolean,
    val gnssBeep: Boolean,
    val gnssVoice: Boolean,
    val gnssShade: Boolean,
    val gnssFullTracking: Boolean,
    val gnssCorrelation: Boolean,
    val gnssInvertAgc: Boolean,
    val gnssRawLog: Boolean,

    // --- Phones watchlist + cellular-tower watch ---
    /** Phones watchlist. */
    val trustedWatch: Boolean = false,
    /** Downgrade alert. */
    val trustedDowngrade: Boolean = true,
    val trustedVendor: Boolean = false,
    /** Enable Away evaluation. */
    val trustedAway: Boolean = false,
    /** Distance threshold for Away. */
    val trustedAwayMeters: Int = 150,
    /** Arrivals alert only when their reported RSSI reaches this floor. */
    val trustedFloorDbm: Int,
    /** Learn new phones automatically. */
    val trustedLearn: Boolean = false,
    /** Learning window for [trustedLearn]. */
    val trustedLearnDays: Int = 14,
    /** Beep on phone arrival/departure/return alerts. */
    val trustedBeep: Boolean = false,
    /** Spoken phone arrival/departure/return alerts. */
    val trustedVoice: Boolean = false,
    /** Status-bar notification per phone alert. */
    val trustedShade: Boolean = false,
    val trustedAlertFloor: GnssAlertFloor = GnssAlertFloor.Notable,
    val trustedTak: Boolean = false,
    val trustedTakHold: TakGnssHold = TakGnssHold.Off,
    /** Cellular-tower watch. */
    val cellWatch: Boolean = false,
    val cellWarnNew: Boolean = true,
    val cellWarnDrop: Boolean = true,
    val cellLearnDays: Int = 3,
    val cellBeep: Boolean = false,
    val cellVoice: Boolean = false,
    val cellShade: Boolean = false,

    // --- Trackers ---
    val trackerFollow: Boolean = true,
    val trackerPlaces: Boolean = false,
)
