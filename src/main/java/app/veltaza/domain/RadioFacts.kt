package app.veltaza.domain

/**
 * What one advertisement or beacon said about the radio, as the parsers read it: BLE records,
 * PHYs and flags, Wi-Fi security, width and vendor elements, and the payloads the decoders
 * understood. A field is null (or empty) when the frame did not carry it.
 */
data class RadioFacts(
    val serviceData: List<ServiceDataRecord> = emptyList(),
    val mfgRecords: List<MfgRecord> = emptyList(),
    val vendorIes: List<VendorIeRecord> = emptyList(),
    /** BLE PHYs as Android numbers them: 1 = LE 1M, 2 = LE 2M, 3 = LE Coded; 0 for no secondary. */
    val primaryPhy: Int? = null,
    val secondaryPhy: Int? = null,
    val connectable: Boolean? = null,
    val advertisingIntervalMs: Double? = null,
    val periodicIntervalMs: Double? = null,
    /** The advertisement's Flags byte. */
    val advFlags: Int? = null,
    /** The GAP Appearance code. */
    val appearance: Int? = null,
    /** The Class of Device of a classic Bluetooth radio. */
    val deviceClass: Int? = null,
    /** The transmit power the frame claims, in dBm. */
    val txPowerDbm: Int? = null,
    /** The Wi-Fi security summary, e.g. "WPA2-PSK". */
    val security: String? = null,
    val supportedRates: String? = null,
    /** The raw capability string Android reported. */
    val capabilities: String? = null,
    /** Channel width, e.g. "80 MHz". */
    val channelWidth: String? = null,
    /** Wi-Fi generation, e.g. "Wi-Fi 6 (802.11ax)". */
    val wifiStandard: String? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val interworking: InterworkingFacts? = null,
    val homekit: HomekitFacts? = null,
    val matter: MatterFacts? = null,
    val sidewalk: SidewalkFacts? = null,
    val bthome: BthomeFacts? = null,
)
