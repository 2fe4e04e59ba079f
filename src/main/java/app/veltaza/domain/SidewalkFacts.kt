/*
 * Holds one decoded Sidewalk value and turns each field into display text through
 * LanguageText.text. The keys it uses are the sw.* entries defined in SidewalkLines.
 * Sidewalk.readValue builds it and it does no decoding itself. Every method is a pure lookup over
 * the stored fields.
 */
package app.veltaza.domain

/** Decoded Sidewalk beacon value with its display lines. */
data class SidewalkFacts(
    val applicationId: Int,
    val mode: SidewalkMode,
    val battery: SidewalkBattery,
    val beacon: SidewalkBeacon?,
    val protocolBle: Boolean,
) {
    /** Beacon kind, or the raw application id when the kind is unknown. */
    fun headline(): String = when (beacon) {
        SidewalkBeacon.REGISTRATION -> LanguageText.text("sw.type.registration")
        SidewalkBeacon.TIME_SYNC -> LanguageText.text("sw.type.timesync")
        SidewalkBeacon.CONNECTION_REQUEST -> LanguageText.text("sw.type.connect")
        SidewalkBeacon.PRESENCE -> LanguageText.text("sw.type.presence")
        // The raw id fills {id} as two uppercase hex digits, so application 4 shows as 04.
        null -> LanguageText.text("sw.app", mapOf("id" to "%02X".format(applicationId)))
    }
    fun modeLine(): String = when (mode) {
        SidewalkMode.NORMAL -> LanguageText.text("sw.mode.normal")
        SidewalkMode.REGISTRATION -> LanguageText.text("sw.mode.registration")
        SidewalkMode.CONNECTION_REQUEST -> LanguageText.text("sw.mode.connect")
        SidewalkMode.RESERVED -> LanguageText.text("sw.mode.reserved")
    }
    /**
     * Returns the battery label paired with the battery value, for a two-column row.
     */
    fun batteryRow(): Pair<String, String> = LanguageText.text("sw.battery") to when (battery) {
        SidewalkBattery.CRITICAL -> LanguageText.text("sw.battery.critical")
        SidewalkBattery.LOW -> LanguageText.text("sw.battery.low")
        SidewalkBattery.NORMAL -> LanguageText.text("sw.battery.normal")
        SidewalkBattery.RESERVED -> LanguageText.text("sw.battery.reserved")
    }
    /**
     * Gives a line only when the BLE bit was clear, so the usual BLE case shows nothing.
     */
    fun protocolLine(): String? = if (protocolBle) null else LanguageText.text("sw.protocol")

    fun note(): String = LanguageText.text("sw.note")
    /**
     * Follows the mode bits alone, whatever the application id is.
     */
    fun registrationNote(): String? = if (mode == SidewalkMode.REGISTRATION) LanguageText.text("sw.note.reg") else null
}
