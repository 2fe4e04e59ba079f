/*
 * Lists the settings sub-screen topics in declaration order, each paired with a LanguageText key.
 * title() looks the key up on each call rather than storing the resolved text.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText

/** The settings sub-screen topics. */
internal enum class SettingsTopic(val titleKey: String) {
    APPEARANCE("settings.topic.appearance"),
    SCANNING("settings.topic.scanning"),
    /**
     * WATCHLIST takes its title from the alerts key, so its shown name comes from that entry.
     */
    WATCHLIST("settings.topic.alerts"),
    LOCATION("settings.topic.location.maps"),
    GNSS("settings.topic.gnss"),
    CELL("settings.topic.cell"),
    TRUSTED("settings.topic.trusted"),
    TRACKER("settings.topic.tracker"),
    SWARM("settings.topic.swarm"),
    TAK("settings.topic.tak"),
    LOGGING("settings.topic.logging"),
    AUTOMATION("settings.topic.automation"),
    SIGNATURES("settings.topic.signatures"),
    LANGUAGE("settings.topic.language"),
    BACKUP("settings.topic.backup");

    fun title(): String = LanguageText.text(titleKey)
}
