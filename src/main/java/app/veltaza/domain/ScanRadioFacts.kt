package app.veltaza.domain

/**
 * The state of the scanning radios that the header and the scan status read: whether a scan is
 * on at all, Wi-Fi's switch and whether Android is holding its scans back, and where the BLE scan
 * stands (starting, running, parked by the system for scanning too often, or retrying after a
 * failure).
 */
data class ScanRadioFacts(
    val scanning: Boolean = false,
    val wifiOn: Boolean = false,
    /** Android refused or delayed the last Wi-Fi scan (its throttle), so results are stale. */
    val wifiWaitingOnOs: Boolean = false,
    /** When the last Wi-Fi results arrived, epoch ms; 0 for never. */
    val lastWifiScanAt: Long = 0L,
    val bleOn: Boolean = false,
    val bleStarting: Boolean = false,
    val bleRunning: Boolean = false,
    val bleParked: Boolean = false,
    val bleRetrying: Boolean = false,
    /** BLE results received in the last minute. */
    val bleHitsLastMin: Int = 0,
)
