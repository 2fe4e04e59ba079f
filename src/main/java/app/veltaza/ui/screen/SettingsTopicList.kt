package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText

/**
 * The settings root: one row per topic with what it is set to now, where a line says it, then
 * the named radios. [onTopic] opens a topic and [onRadioBookmarks] the named-radio list.
 */
@Composable
internal fun SettingsTopicList(
    settings: AppSettings,
    catalogVersion: Int,
    takInstallTag: String,
    gnssReady: Boolean,
    bookmarkCount: Int,
    onRadioBookmarks: () -> Unit,
    onTopic: (SettingsTopic) -> Unit,
) {
    SettingsTopic.entries.forEach { topic ->
        SettingsTopicRow(topic.title(), topicValue(topic, settings, catalogVersion, takInstallTag, gnssReady)) { onTopic(topic) }
    }
    SettingsTopicRow(LanguageText.text("settings.named.radios"), if (bookmarkCount > 0) "$bookmarkCount" else "", onRadioBookmarks)
}

/** The short state a topic's row shows: its main switch, its choice, or the catalog it holds. */
private fun topicValue(
    topic: SettingsTopic,
    settings: AppSettings,
    catalogVersion: Int,
    takInstallTag: String,
    gnssReady: Boolean,
): String = when (topic) {
    SettingsTopic.WATCHLIST -> onOff(settings.alertsEnabled)
    SettingsTopic.LOCATION ->
        if (settings.offlineMapId.isNotBlank()) settings.offlineMapName else LanguageText.text(settings.mapBasemap.labelKey)
    SettingsTopic.GNSS -> onOff(gnssReady && settings.gnssMonitor)
    SettingsTopic.CELL -> onOff(settings.cellWatch)
    SettingsTopic.TRUSTED -> onOff(settings.trustedWatch)
    SettingsTopic.TAK -> listOf(onOff(settings.takEnabled), takInstallTag).filter { it.isNotBlank() }.joinToString("  ·  ")
    SettingsTopic.LOGGING -> onOff(settings.loggingEnabled)
    SettingsTopic.SIGNATURES -> "Catalog $catalogVersion"
    else -> ""
}

private fun onOff(on: Boolean): String = LanguageText.text(if (on) "ui.on.label" else "ui.off.label")
