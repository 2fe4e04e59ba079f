package app.veltaza.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The settings as a file: switches, filter presets and the watchlist (named radios and
 * bookmarks); not the catalog, the GNSS calibration or logs.
 */
@Serializable
data class SettingsPack(
    val format: String = FORMAT,
    val settings: AppSettings = AppSettings(),
    val presets: List<FilterPreset> = emptyList(),
    val watchlist: List<WatchTarget> = emptyList(),
) {
    companion object {
        const val FORMAT = "veltaza-settings"

        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true }

        fun encode(pack: SettingsPack): String = json.encodeToString(serializer(), pack)

        /** The pack in [text], or null when it is not a settings file. */
        fun parse(text: String): SettingsPack? =
            runCatching { json.decodeFromString(serializer(), text.trim().trimStart('\uFEFF')) }.getOrNull()
                ?.takeIf { it.format == FORMAT }
    }
}
