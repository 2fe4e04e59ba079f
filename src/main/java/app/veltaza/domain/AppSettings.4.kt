package app.veltaza.domain

import kotlinx.serialization.Serializable

// ========== Domain models ==========

/**
 * All durable app settings, serialized as one object.
 */
@Serializable
data class AppSettings(
    val darkTheme: Boolean = false,
    val keepScreenOn: Boolean = false,
    val intensity: ScanIntensity = ScanIntensity.MEDIUM,
    // Logging
    val loggingEnabled: Boolean = false,
    val logFormat: LogFormat = LogFormat.CSV,
    val logRotateKb: Int = 512, // 0 = no rotation
    /** Seconds before a non-flagged item with no location is hidden from live views
     *  until seen again (0 = off). */
    val staleSec: Int = 0,
    // Alerts
    val alertsEnabled: Boolean = true,
    val alertBeep: Boolean = true,
    val alertVoice: Boolean = false,
    val alertVoiceWhat: AlertVoiceWhat = AlertVoiceWhat.NAME,
    /** Spoken-name sound effects per device class. */
    val spokenNames: List<SpokenName> = emptyList(),
    val snapToBeep: Boolean = false,
    /** Show a sticky entry/lost attention alert in the notification shade. */
    val alertShade: Boolean = true,
    val tagLocation: Boolean = true,

    /**
     * Live Hunt landmark: takes a periodic precise GPS fix to keep the map pin's
     * distance current. Off: only the location captured when stopping a scan is used.
     */
    val placeWatch: Boolean = false,

    // Map / offline basemap
    /**
     * Allow the map to fetch basemap tiles from online tile servers.
     * `false` keeps it fully local.
     */
    val onlineLookup: Boolean = true,
    val mapBasemap: MapBasemap = MapBasemap.STREET,
    val mapOverlays: Set<MapOverlay> = emptySet(),
    /** Show Flock ALPR camera points on the map. */
    val flockLayer: Boolean = false,
    /** Show sensor overlays on the map. */
    val sensorLayer: Boolean = true,
    /**
     * Alert when two or more distinct Flock ALPR cameras are seen nearby.
     */
    val flockAlert: Boolean = true,
    /**
     * Alert on EV chargers / power stations while driving. Silent
     * (notification-shade entry only).
     */
    val speedAlert: Boolean = false,
    /**
     * RED ALERT — a camera-list match within a short radius of where you're parked
     * alerts with the custom alert tone.
     */
    val redAlert: Boolean = false,
    /**
     * Gunshot / ShotSpotter layer: match incoming Wi-Fi + BLE activity against the
     * shipped lists. Names-only matching never alerts; a MAC match alerts silently
     * (notification shade) and is logged.
     */
    val gunshotAlert: Boolean = true,
    /**
     * Camera alert: warns as a listed camera comes into range, with a range that
     * grows with speed. Silent — notification shade only.
     */
    val cameraAlert: Boolean = true,
    /** Info line under the map: compass+GPS / compass / GPS / off. */
    val mapFooter: MapFooter = MapFooter.COMPASS_GPS,
    /** Rotate the map with device heading. */
    val mapRotate: Boolean = false,
    /** 0 = off. */
    val mapFrame: Int = 0,
    /** How camera marks are drawn on the map. */
    val mapCameras: MapCameraMarks = MapCameraMarks(),
    /** Home icon placement. */
    val mapHome: Int = 0,

    // Live view customization — presentation only (never modes, alerts or session data).
    val viewMode: ViewMode = ViewMode.LIST,
    /**
     * Map stacking of same-location devices. [StrengthSort.MEDIAN] ranks by each
     * device's median RSSI over [averageWindowSec]; LIVE uses the instant value.
     */
    val strengthSort: StrengthSort = StrengthSort.MEDIAN,
    /** seconds of RSSI samples to take the median over. */
    val averageWindowSec: Int = 45,
    val listSort: ListSort = ListSort.MAC,
    /** show the signal-strength bars on list rows. */
    val showRssiBar: Boolean = true,
    /**
     * Live-map moving path: your recorded track drawn as you drive.
     */
    val showLivePath: Boolean = false,
    /**
     * Share of the live screen the map takes; the rest is the scrolling list.
     */
    val livePathSplit: Float = 0.40f,
    /** show the broadcast fleet/operator name on rows + pins. */
    val showFleetName: Boolean = true,
    /** show the target's RF channel/frequency on Wi-Fi rows. */
    val showFrequency: Boolean = true,
    /**
     * Show per-target seen-time totals.
     */
    val showSeenTimes: Boolean = false,
    val listTitleLine: ListLine = ListLine.DESCRIPTION,
    val listSubtitleLine: ListLine = ListLine.ADDRESS,
    /**
     * Ghost fade window in seconds: how long a vanished device keeps its full weight
     * before fading.
     */
    val decaySec: Int = 20,
    /** Restore the Scan control bar's actions-expanded state across restarts. */
    val scanControlsExpanded: Boolean = true,

    // ---- Hunt mode ----
    /**
     * Arrivals filter: show only devices that entered the vicinity during this scan,
     * not those already in range when scanning began.
     */
    val arrivalsOnly: Boolean = false,

    /**
     * Hold a device an extra [arrivalHoldSec] beyond the vanish window before
     * calling it gone.
     */
    val arrivalHoldSec: Int = 120,

    /**
     * Three independent target-identification sources, each toggleable:
     *  - [detectSsidKeywords] — the built-in SSID keyword list.
     *  - [detectKnownOuis] — the bundled MAC-OUI list.
     *  - [detectVendorIes] — vendor IEs on beacons.
     */
    val detectSsidKeywords: Boolean = true,
    val detectKnownOuis: Boolean = true,
    val detectVendorIes: Boolean = true,

    /**
     * Raven acoustic-gunshot-detector BLE fingerprint.
     */
    val detectBleRaven: Boolean = false,

    /**
     * Simulate the alert path to test it end to end without any RF.
     */
    val demoMode: Boolean = false,

    /**
     * Debrief default: show random BLE privacy-address churn that has no signature
     * match. Presentation only.
     */
    val debriefShowUnmatchedRandomBle: Boolean = false,

    /** Debrief default: include every Wi-Fi and non-random BLE device in session views. */
    val debriefShowAllRadios: Boolean = false,

    /** Wi-Fi fast scan cadence. */
    val wifiFastScan: Boolean = false,

    /** Tone + vibrate on the first sighting of each new device during a scan. */
    val huntBeep: Boolean = true,
    val huntVibrate: Boolean = true,

    // ---- TAK / CoT ----
    /** Master switch for this device's TAK send. */
    val takEnabled: Boolean = false,
    /** Unicast route: CoT position + attention unicast to [takHost]:[takPort]. Empty host = no route. */
    val takHost: String = "",
    val takPort: Int = TakTransport.DEFAULT_PORT,
    /** Emit an attention CoT on an entry or lost alert. */
    val takAttention: Boolean = false,
    /** Include privacy-bearing labels in the emitted CoT (off: coordinates only). */
    val takPayloadFix: Boolean = false,
    /** Include watchlist attention events. */
    val takWatchlist: Boolean = true,
    /**
     * Also push watchlist hits over the signature-alert channel.
     */
    val takAllSignatures: Boolean = true,
    /**
     * Also send this device's GPS fixes as markers to allowlisted recipients.
     */
    val takGnss: TakGnssSend = TakGnssSend(),
    /**
     * Short-burst GNSS share to allowlisted recipients for a set duration.
     */
    val takGnssHold: TakGnssHold = TakGnssHold(),
    /**
     * Mesh radio share to allowlisted recipients for a set duration.
     */
    val takRadioHold: TakGnssHold = TakGnssHold(),
    /** TAK flood send options. */
    val takFlood: TakFloodSend = TakFloodSend(),
    /** Callsign used on emitted CoT. */
    val takCallsign: String = "",

    /** Night mode: force a red-on-black appearance for dark-adapted vehicle operation. */
    val nightMode: Boolean = false,

    // ---- First-run consent gate ----
    /** User accepted the terms/disclaimer. Gates the first screen until true. */
    val disclaimerAccepted: Boolean = false,
    /**
     * Revision of the disclaimer that was accepted.
     */
    val disclaimerRev: Int = 0,
    /** Live-view first-use tour was completed. */
    val liveTourDone: Boolean = false,
    /** Revision of the live tour last shown. */
    val liveTourRev: Int = 0,
    /**
     * How the Signatures manager lists categories.
     */
    val signatureListSort: SignatureListSort = SignatureListSort.SPECIALS_FIRST,
    /**
     * The outline picker's "Hide empty" default, remembered across opens.
     */
    val outlineHideEmpty: Boolean = true,
    /**
     * Master switch for position-authenticity diagnostics.
     */
    val gnssMonitor: Boolean = false,
    /**
     * Scales the thresholds of the GNSS detectors.
     */
    val gnssSensitivity: GnssSensitivity = GnssSensitivity.SHY,
    /**
     * Lowest GNSS verdict that alerts.
     */
    val gnssAlertFloor: GnssAlertFloor = GnssAlertFloor.NEVER,
    /**
     * Also run the spoof + confusion checks.
     */
    val gnssSpoofChecks: Boolean = true,
    /** Beep on a GNSS alert. */
    val gnssBeep: Boolean = true,
    /** Spoken line on a GNSS alert. */
    val gnssVoice: Boolean = true,
    /** Sticky notification-shade alert on the verdict entry (off-screen path). */
    val gnssShade: Boolean = false,
    /**
     * Full tracking: only while this is on do the on-screen spoof/confusion checks
     * read GPS.
     */
    val gnssFullTracking: Boolean = false,
    /**
     * Upload each precise fix's per-constellation C/N0 bins for correlation. Opt-in.
     */
    val gnssCorrelation: Boolean = false,
    /**
     * Invert the device's AGC/C-N0 readings for the jammer matcher. Phone-dependent.
     */
    val gnssInvertAgc: Boolean = false,
    /**
     * Also log raw GNSS samples.
     */
    val gnssRawLog: Boolean = false,
    /**
     * Master switch for position-trust notices.
     */
    val trustedWatch: Boolean = false,
    /** Notice when the phone's satellite GNSS is downgraded to coarse. */
    val trustedDowngrade: Boolean = false,
    /** Vendor-based position-trust check. */
    val trustedVendor: Boolean = false,
    /**
     * Notices when away from the learned home anchors.
     */
    val trustedAway: Boolean = false,
    /** Radius around the learned home cells the notices treat as home. */
    val trustedAwayMeters: Int = 50,
    /** Anchors below this signal level never count. */
    val trustedFloorDbm: Int = -110,
    /** Persist passive network-location fixes as home candidates. */
    val trustedLearn: Boolean = false,
    /** Learning window: candidates younger than this are silent. 0 = notice immediately. */
    val trustedLearnDays: Int = 2,
    val trustedBeep: Boolean = false,
    val trustedVoice: Boolean = false,
    /** Notification-shade entry on notices. */
    val trustedShade: Boolean = false,
    /** Threat floor for notifying. */
    val trustedAlertFloor: GnssAlertFloor = GnssAlertFloor.SUSPICIOUS,
    /** Opt-in: mirror notices to the TAK mesh. */
    val trustedTak: Boolean = false,
    /** Hold for mesh mirrors of notices. */
    val trustedTakHold: TakGnssHold = TakGnssHold(),
    /**
     * Cell-tower watch: cell switches on live service and new-tower sightings.
     */
    val cellWatch: Boolean = false,
    /** Warn on a new tower. Shade-only. */
    val cellWarnNew: Boolean = true,
    /** Warn on cell service loss (in service → out of service only); shade-only, never a tone. */
    val cellWarnDrop: Boolean = true,
    /** Learning window for the new-cell alert. 0 = escalate immediately. */
    val cellLearnDays: Int = 2,
    val cellBeep: Boolean = false,
    val cellVoice: Boolean = false,
    /** Notification-shade entry on new cells (off-screen path). */
    val cellShade: Boolean = true,
    /** Follow detection for trackers. */
    val trackerFollow: Boolean = false,
    /** Persist tracker observations for places labeling. */
    val trackerPlaces: Boolean = false,
)
