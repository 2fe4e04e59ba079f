/*
 * English text for the sw.* keys that SidewalkFacts looks up, plus a few other Sidewalk keys. Each
 * entry is tagged with a LanguageSlot: short labels carry CONTROL and full sentences carry BODY.
 */
package app.veltaza.domain

object SidewalkLines {
    /**
     * Entries are kept in key order. A key missing here would leave the matching SidewalkFacts
     * line without English text. The {id} placeholder in sw.app is filled by headline with the
     * application id as two hex digits. The mode and battery keys each need one entry per enum
     * constant, because those when expressions cover every value.
     */
    val all: List<EnglishLine> = listOf(
        en("explain.sw.reg", "An Amazon Sidewalk device is advertising in registration mode.", LanguageSlot.BODY),
        en("sw.app", "Sidewalk, application 0x{id}", LanguageSlot.CONTROL),
        en("sw.battery", "Sidewalk battery", LanguageSlot.CONTROL),
        en("sw.battery.critical", "Critical", LanguageSlot.CONTROL),
        en("sw.battery.low", "Low", LanguageSlot.CONTROL),
        en("sw.battery.normal", "Normal", LanguageSlot.CONTROL),
        en("sw.battery.reserved", "Reserved", LanguageSlot.CONTROL),
        en("sw.beacon", "Sidewalk beacon", LanguageSlot.CONTROL),
        en("sw.chip", "Sidewalk registration", LanguageSlot.CONTROL),
        en("sw.mode.connect", "Connection request", LanguageSlot.CONTROL),
        en("sw.mode.normal", "Normal mode", LanguageSlot.CONTROL),
        en("sw.mode.registration", "Registration mode", LanguageSlot.CONTROL),
        en("sw.mode.reserved", "Reserved", LanguageSlot.CONTROL),
        en("sw.note", "This is the Amazon Sidewalk BLE beacon, not a proof of the retail model.", LanguageSlot.BODY),
        en("sw.note.reg", "Registration mode means the endpoint is offering itself to the Sidewalk network.", LanguageSlot.BODY),
        en("sw.protocol", "Protocol bit is not BLE", LanguageSlot.CONTROL),
        en("sw.type.connect", "Time-based connection request", LanguageSlot.CONTROL),
        en("sw.type.presence", "Presence / device state", LanguageSlot.CONTROL),
        en("sw.type.registration", "Registration / provisioning", LanguageSlot.CONTROL),
        en("sw.type.timesync", "Counter-based time sync", LanguageSlot.CONTROL),
    )
}
