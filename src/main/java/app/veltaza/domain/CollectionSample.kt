package app.veltaza.domain

/**
 * One poll of what the collectors were doing, as [CollectionHealth.classify] reads it: whether
 * Veltaza was scanning (or paused by the battery guard), the location permission and switch, the
 * BLE scanner's state, whether Android withheld Wi-Fi results, and the GNSS request and the age
 * of the last fix (null when there is none).
 */
data class CollectionSample(
    val scanning: Boolean,
    val batteryPaused: Boolean,
    val locationPermission: Boolean,
    val locationOn: Boolean,
    val bleOn: Boolean,
    val bleRetrying: Boolean,
    val bleParked: Boolean,
    val bleStarting: Boolean,
    val bleRunning: Boolean,
    val wifiOn: Boolean,
    val wifiWaitingOnOs: Boolean,
    val gnssRequested: Boolean,
    val gnssFixAgeMs: Long?,
)
