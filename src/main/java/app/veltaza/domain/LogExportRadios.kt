/*
 * Maps each Save log radio choice to a translated label and a RadioKind filter that picks the
 * records an export keeps.
 */
package app.veltaza.domain

/**
 * Which radios a "Save log" export carries.
 */
enum class LogExportRadios(val titleKey: String) {
    BOTH("export.both"),
    WIFI("export.wifi.only"),
    BLE("export.ble.only");

    fun label(): String = LanguageText.text(titleKey)

    /**
     * BOTH accepts every RadioKind; WIFI and BLE each accept only their matching kind.
     */
    fun matches(kind: RadioKind): Boolean = when (this) {
        BOTH -> true
        WIFI -> kind == RadioKind.WIFI
        BLE -> kind == RadioKind.BLE
    }
}
