package app.veltaza.domain

/**
 * What the accessory's advertisement claims. The category is the accessory's
 * own claim. Not paired means it is accepting a Home app setup, which is not
 * the same as being unowned in law.
 */
data class HomekitFacts(
    val paired: Boolean,
    val category: Int,
    val deviceId: String,
    val stateNumber: Int?,
    val configNumber: Int?,
    val version: Int?,
    val setupHash: Boolean,
) {
    val categoryName: String
        get() = Homekit.name(category)

    /**
     * screen only affects the device id. Null optional numbers are skipped, so the list holds
     * three to six rows.
     */
    fun rows(screen: Boolean): List<Pair<String, String>> = buildList {
        add(LanguageText.text("hk.category") to categoryName)
        add(LanguageText.text("hk.paired") to LanguageText.text(if (paired) "hk.paired.yes" else "hk.paired.no"))
        add(LanguageText.text("hk.deviceid") to MacUtil.screenMac(deviceId, screen))
        if (stateNumber != null) add(LanguageText.text("hk.state") to stateNumber.toString())
        if (configNumber != null) add(LanguageText.text("hk.config") to configNumber.toString())
        if (version != null) add(LanguageText.text("hk.version") to version.toString())
    }

    /**
     * Null when the advertisement was shorter than 17 bytes.
     */
    fun setupLine(): String? = if (setupHash) LanguageText.text("hk.setup") else null

    fun note(): String = LanguageText.text("hk.note")
}
