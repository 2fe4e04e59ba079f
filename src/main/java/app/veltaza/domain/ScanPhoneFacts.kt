package app.veltaza.domain

/**
 * The phone-side facts [ScanStatus.report] reads: this build and catalog, the phone and its
 * Android, the battery and Location settings that let the app scan, the GPS fix age, and which
 * live-list filters are hiding radios.
 */
data class ScanPhoneFacts(
    val versionName: String,
    val versionCode: Int,
    val catalogVersion: Int,
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdkInt: Int,
    val fingerprint: String,
    /** "Allow background usage" is on for the app. */
    val backgroundUsage: Boolean,
    /** The app's battery use is unrestricted. */
    val unrestrictedBattery: Boolean,
    val locationOn: Boolean,
    val locationPermission: Boolean,
    /** Age of the last GPS fix; null when there is none. */
    val gpsFixAgeMs: Long?,
    /** Android's Wi-Fi scan throttle is in effect. */
    val wifiOsThrottled: Boolean,
    val arrivalsOnly: Boolean,
    val watchedOnly: Boolean,
    val customNamesOnly: Boolean,
    val showOnly: Boolean,
    val movingWithYou: Boolean,
    val seenAtPlaces: Boolean,
    val hideNearOwner: Boolean,
    val hideAwayOwner: Boolean,
    val showWifi: Boolean,
    val showBle: Boolean,
    val nameFilter: Boolean,
    val ouiFilter: Boolean,
)
