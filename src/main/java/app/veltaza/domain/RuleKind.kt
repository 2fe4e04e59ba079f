package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * What a rule matches against.
 */
@Serializable(with = RuleKindSerializer::class)
enum class RuleKind {
    /** First 24 bits of the MAC (OUI). */
    OUI,

    /** MAC prefix. */
    MAC_PREFIX,

    /** Device name contains a substring. */
    NAME_CONTAINS,

    /** Device/SSID glob pattern. */
    NAME_GLOB,

    /** Advertised BLE service UUID. */
    SERVICE_UUID,

    /** Service-data UUID. */
    SERVICE_DATA,

    /** BLE company/manufacturer ID. */
    MANUFACTURER_ID,

    /** Company ID plus manufacturer-data prefix. */
    MANUFACTURER_DATA,

    /** WLAN vs BLE. */
    RADIO_KIND,

    /** WLAN beacon with no broadcast SSID. */
    HIDDEN_SSID,

    /** WLAN beacon vendor-specific IE OUI. */
    VENDOR_IE_OUI,

    /** BLE GAP Appearance code. */
    APPEARANCE,
}
