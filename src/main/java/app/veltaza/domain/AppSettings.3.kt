package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Stored settings object. Every property has a default, so decoding stored data that lacks a field
 * yields that field's default, and a new property without a default would make such decoding fail
 * with a missing-field error. Property names are the serialized keys, so renaming one leaves any
 * value stored under the old name unread. Enum properties without their own serializer are stored
 * by constant name, so renaming or removing a constant makes stored data that holds the old name
 * fail to decode. The three properties annotated with a custom serializer are stored in whatever
 * form that serializer writes, not by constant name. Being a data class, equality compares every
 * property, and a change means making a new instance through copy().
 */
@Serializable
data class AppSettings(
    val darkTheme: Boolean = true,
    val keepScreenOn: Boolean = true,

    // ─── Scan engine ───
    val intensity: ScanIntensity = ScanIntensity.PERFORMANCE,
    /** Append every detection to the log. */
    val loggingEnabled: Boolean = true,
    /** Format of the detection log. */
    val logFormat: LogFormat = LogFormat.CSV,
    /** Log size, in KB, at which the log rotates. */
    val logRotateKb: Int = 1024,
    /** Drop a live card unseen for this many seconds. */
    val staleSec: Int = 45,

    // ─── Alerts ───
    /** Master switch for signature/vendor notifications, sound included. */
    val alertsEnabled: Boolean = true,
    val alertBeep: Boolean = true,
    val alertVoice: Boolean = true,
    val alertVoiceWhat: AlertVoiceWhat = AlertVoiceWhat.BOTH,
    /** Devices spoken by name in alerts. See [SpokenName]. */
    val spokenNames: List<SpokenName> = emptyList(),
    val snapToBeep: Boolean = true,
    val alertShade: Boolean = false,

    // ─── Location / map ───
    val tagLocation: Boolean = true,
    /** Cluster a persistent emitter into a named place; warn again when it returns. */
    val placeWatch: Boolean = true,
    /** Allow online enrichment lookups. */
    val onlineLookup: Boolean = true,

    // ─── Map enhancements ───
    val mapBasemap: MapBasemap = MapBasemap.OSM,
    val mapOverlays: Set<MapOverlay> = emptySet(),
    /** Show Flock camera and sensor overlays on the map. */
    val flockLayer: Boolean = false,
    val sensorLayer: Boolean = false,
    /** Announce a known surveillance camera nearby. */
    val flockAlert: Boolean = false,
    val speedAlert: Boolean = false,
    val redAlert: Boolean = false,
    val gunshotAlert: Boolean = false,
    val cameraAlert: Boolean = false,
    /** What draws at the map's bottom. */
    val mapFooter: MapFooter = MapFooter.OFF,
    val mapRotate: Boolean = false,
    val mapFrame: Int = -1,
    @Serializable(with = MapCameraMarksSerializer::class)
    val mapCameras: MapCameraMarks = MapCameraMarks.VIEW,
    val mapHome: Int = 0,

    // ─── Display ───
    val viewMode: ViewMode = ViewMode.BY_CLASS,
    /** How strength shows in scan lists — average smoothing vs the live reading. */
    val strengthSort: StrengthSort = StrengthSort.AVERAGE,
    val averageWindowSec: Int = 30,
    val listSort: ListSort = ListSort.STRENGTH,
    /** Slim signal bar on list rows. */
    val showRssiBar: Boolean = true,
    val showLivePath: Boolean = false,
    val livePathSplit: Float = 0.5f,
    /** Model names alongside vendors. */
    val showFleetName: Boolean = true,
    val showFrequency: Boolean = true,
    val showSeenTimes: Boolean = true,
    val listTitleLine: ListLine = ListLine.MAC,
    val listSubtitleLine: ListLine = ListLine.NAME_AND_TYPE,
    val decaySec: Int = 10,
    /** Whether the setup panel above the scan tabs is expanded. */
    val scanControlsExpanded: Boolean = false,

    /** Arrivals-only mode: while scanning, surface only newly arrived or watchlisted devices. */
    val arrivalsOnly: Boolean = false,
    /** How long, in seconds, a just-arrived device is held on the scan list. */
    val arrivalHoldSec: Int = 30,
    /**
     * Wi-Fi payload detection toggles: SSID keywords, known vendor OUIs, and vendor
     * information elements.
     */
    val detectSsidKeywords: Boolean = true,
    val detectKnownOuis: Boolean = true,
    val detectVendorIes: Boolean = true,
    /** Detect Raven BLE beacons. */
    val detectBleRaven: Boolean = true,
    /** Demo mode: scanning fabricates sample signals instead of using the real radios. */
    val demoMode: Boolean = false,
    /** After-action debrief filters. */
    val debriefShowUnmatchedRandomBle: Boolean = false,
    val debriefShowAllRadios: Boolean = false,

    // ─── Scan detail ───
    val wifiFastScan: Boolean = false,

    /** Audio and vibration feedback in hunt mode. */
    val huntBeep: Boolean = false,
    val huntVibrate: Boolean = false,

    // ─── TAK / CoT — watchlist hits → ATAK/WinTAK map markers ───
    val takEnabled: Boolean = false,
    /** CoT multicast group or a server IP + [takPort]. */
    val takHost: String = "239.2.3.1",
    val takPort: Int = 10011,
    val takAttention: Boolean = true,
    /** Include your own position fix with what is sent to TAK. */
    val takPayloadFix: Boolean = true,
    val takWatchlist: Boolean = false,
    /** Send every observed sensor as a TAK marker instead of only watchlist hits. */
    val takAllSignatures: Boolean = false,
    /** Share your own position in the TAK picture. */
    val takGnss: TakGnssSend = TakGnssSend.OFF,
    val takGnssHold: TakGnssHold = TakGnssHold.HOUR,
    val takRadioHold: TakGnssHold = TakGnssHold.HOUR,
    @Serializable(with = TakFloodSendSerializer::class)
    val takFlood: TakFloodSend = TakFloodSend.OFF,
    /** Your TAK callsign. */
    val takCallsign: String = "",

    val nightMode: Boolean = false,

    // ─── Liability ───
    /** Records acceptance of the disclaimer; reset by [disclaimerRev]. */
    val disclaimerAccepted: Boolean = false,
    val disclaimerRev: Int = 0,
    /** The dismissed live tour; reset by [liveTourRev]. */
    val liveTourDone: Boolean = false,
    val liveTourRev: Int = 0,
    /** How the signature set lists. */
    val signatureListSort: SignatureListSort = SignatureListSort.NAME,
    /** Drop categories that currently hold nothing from the outline. */
    val outlineHideEmpty: Boolean = false,
    /** GNSS integrity monitoring. */
    val gnssMonitor: Boolean = false,
    /** How readily the classifier flags spoofing. */
    @Serializable(with = GnssSensitivitySerializer::class)
    val gnssSensitivity: GnssSensitivity = GnssSensitivity.MEDIUM,
    /** The lowest integrity level that counts as suspect. */
    val gnssAlertFloor: GnssAlertFloor = GnssAlertFloor.MEDIUM,
    val gnssSpoofChecks: Boolean = false,
    val gnssBeep: Boolean = true,
    val gnssVoice: Boolean = true,
    val gnssShade: Boolean = false,
    /** Record fixes more often, at a battery cost. Only meaningful while [gnssMonitor] is running. */
    val gnssFullTracking: Boolean = false,
    val gnssCorrelation: Boolean = false,
    val gnssInvertAgc: Boolean = false,
    /** Write raw measurements and classifier state to a log. */
    val gnssRawLog: Boolean = false,
    // ─── Trusted-device watch ───
    val trustedWatch: Boolean = false,
    val trustedDowngrade: Boolean = true,
    val trustedVendor: Boolean = true,
    val trustedAway: Boolean = true,
    val trustedAwayMeters: Int = 1000,
    /** Strong-signal floor — below it the rule stays quiet. */
    val trustedFloorDbm: Int = -85,
    val trustedLearn: Boolean = true,
    val trustedLearnDays: Int = 3,
    // The rule's own beep/voice/shade switches.
    val trustedBeep: Boolean = true,
    val trustedVoice: Boolean = true,
    val trustedShade: Boolean = false,
    /** The alert floor for trusted devices, separate from [gnssAlertFloor]. */
    val trustedAlertFloor: GnssAlertFloor = GnssAlertFloor.MEDIUM,
    val trustedTak: Boolean = false,
    val trustedTakHold: TakGnssHold = TakGnssHold.HOUR,
    // ─── Cell-spoofing watch ───
    val cellWatch: Boolean = false,
    val cellWarnNew: Boolean = true,
    val cellWarnDrop: Boolean = true,
    val cellLearnDays: Int = 3,
    val cellBeep: Boolean = true,
    val cellVoice: Boolean = true,
    val cellShade: Boolean = false,
    val trackerFollow: Boolean = false,
    val trackerPlaces: Boolean = false,
    /** Ignore a separated tag that only passes by on a fast drive. */
    val trackerPassBy: Boolean = false,
    /** Save one line each time a separated tag is heard. */
    val trackerPassTrace: Boolean = false,
    // The tracker warning's own beep/voice/shade switches.
    val trackerBeep: Boolean = true,
    val trackerVoice: Boolean = true,
    val trackerShade: Boolean = false,

    /** Say the advertised Wi-Fi name, and say hidden for a hidden one, in a voice alert. */
    val alertVoiceWifiName: Boolean = true,
    val alertVoiceWifiHidden: Boolean = true,
    /** Night mode follows the phone's dark theme instead of [nightMode]. */
    val nightFollowPhone: Boolean = false,

    // ─── Battery floor ───
    /** Slow to [ScanIntensity.SAVER] at [batterySlowPct]%, stop at [batteryStopPct]%; 0 = off. */
    val batteryFloor: Boolean = false,
    val batterySlowPct: Int = 20,
    val batteryStopPct: Int = 5,

    // ─── Offline map ───
    /** The loaded map file drawn instead of [mapBasemap]; blank = none. */
    val offlineMapId: String = "",
    val offlineMapName: String = "",

    // ─── Drones ───
    /** Drone distance alert band in meters, 0 = off; [droneNearPick] is the band it re-arms at. */
    val droneNearM: Int = 0,
    val droneNearPick: Int = 250,
    /**
     * Swarm trigger: new drones needed, inside this window, and the quiet minutes that end it;
     * the defaults are [RemoteIdSwarm.DEFAULT_MIN_IDS], [RemoteIdSwarm.DEFAULT_WINDOW_SEC] and
     * [RemoteIdSwarm.DEFAULT_QUIET_MIN].
     */
    val swarmMinIds: Int = 5,
    val swarmWindowSec: Int = 30,
    val swarmQuietMin: Int = 2,

    // ─── Automation: off until the user lets other apps in ───
    val automationAllowed: Boolean = false,
    val exportSitOnEnd: Boolean = false,
    val scanOnBoot: Boolean = false,

    // ─── Alert feed: structured alert extras sent to one app on this phone ───
    val alertFeed: Boolean = false,
    val alertFeedPackage: String = "",
    /** Filled by [AlertFeed.ensure]; left out of exports by [AlertFeed.forExport]. */
    val alertFeedToken: String = "",
    /** Signal strength is sent; address and position stay off until turned on. */
    val alertFeedRssi: Boolean = true,
    val alertFeedAddress: Boolean = false,
    val alertFeedPosition: Boolean = false,
    // Which alert kinds are sent.
    val alertFeedWatched: Boolean = true,
    val alertFeedQuiet: Boolean = true,
    val alertFeedTracker: Boolean = true,
    val alertFeedDrone: Boolean = true,
    val alertFeedSwarm: Boolean = true,
    val alertFeedEmergency: Boolean = true,
    val alertFeedGnss: Boolean = true,
    val alertFeedCell: Boolean = true,
    val alertFeedTrusted: Boolean = true,
    val alertFeedCamera: Boolean = true,
)
