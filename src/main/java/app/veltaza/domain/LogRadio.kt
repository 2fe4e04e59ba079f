package app.veltaza.domain

/**
 * One radio as the whole log knows it, folded from its rows: its identity, the loudest reading
 * ([rssi]) and where the phone was then ([lat], [lon]), how often and over what time it was heard,
 * and the advertised details of its latest row.
 */
data class LogRadio(
    val key: String,
    val kind: RadioKind,
    val mac: String,
    val name: String,
    val hiddenSsid: Boolean,
    val vendor: String?,
    val randomized: Boolean,
    val rssi: Int,
    val hits: Int,
    val firstSeen: Long,
    val lastSeen: Long,
    val channel: Int,
    val frequencyMhz: Int,
    val manufacturerId: Int?,
    val manufacturerDataHex: String,
    val serviceUuids: List<String>,
    val vendorIeOuis: List<String>,
    val capabilities: String,
    val signatures: List<String>,
    val lat: Double?,
    val lon: Double?,
) {
    /** Whether a fix was logged with the radio, so a map can place it. */
    val hasPosition: Boolean get() = PayloadLocation.validCoord(lat, lon)
}
