package app.veltaza.domain

/**
 * What an access point's 802.11u Interworking element (id 107) says about its network: the access
 * network type, whether it offers the internet and emergency services, its venue and its HESSID.
 * The AP sets all of it; none of it is checked.
 */
data class InterworkingFacts(
    val networkType: Int,
    val internet: Boolean,
    val emergency: Boolean,
    val venueGroup: Int? = null,
    val venueType: Int? = null,
    /** The homogeneous ESS id, a MAC-like hotspot id. */
    val hessid: String? = null,
) {
    /** Labelled rows for the detail screen and the share; [masked] hides the HESSID tail. */
    fun lines(masked: Boolean): List<Pair<String, String>> = buildList {
        add(LanguageText.text("ui.ap.net.type") to (NETWORK_TYPES[networkType] ?: networkType.toString()))
        add(LanguageText.text("ui.ap.internet") to yesNo(internet))
        if (venueGroup != null && venueType != null) {
            add(LanguageText.text("ui.ap.venue") to LanguageText.text(
                "ui.ap.venue.value", mapOf("group" to venueGroup.toString(), "type" to venueType.toString()),
            ))
        }
        add(LanguageText.text("ui.ap.emergency") to yesNo(emergency))
        hessid?.let { add(LanguageText.text("ui.ap.hessid") to MacUtil.screenMac(it, masked)) }
    }

    private fun yesNo(on: Boolean) = LanguageText.text(if (on) "ui.ap.yes" else "ui.ap.no")

    companion object {
        /** Access network types of 802.11u, by number. */
        private val NETWORK_TYPES = mapOf(
            0 to "Private",
            1 to "Private with guest access",
            2 to "Chargeable public",
            3 to "Free public",
            4 to "Personal device",
            5 to "Emergency services only",
            14 to "Test or experimental",
            15 to "Wildcard",
        )
    }
}
