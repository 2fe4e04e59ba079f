package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Everything the config file holds: the settings, the signature catalog and the watchlist, and the
 * install's TAK tag. [version] is the catalog version the file was written at; a file from before
 * the catalog had one reads as 0, so every catalog step runs on it.
 */
@Serializable
data class PersistedConfig(
    val settings: AppSettings = AppSettings(),
    val fleets: List<Fleet> = emptyList(),
    val watchlist: List<WatchTarget> = emptyList(),
    /** Four characters from [TakInstall]; "" until [TakInstall.ensure] makes one. */
    val takInstallTag: String = "",
    /** Exports leave out the radios marked mine. */
    val exportOmitMine: Boolean = false,
    val all540AlertsOptIn: Boolean = false,
    /** The filter presets, stock and saved; a file from before presets reads with the stock ones. */
    val presets: List<FilterPreset> = stockPresets(),
    val version: Int = 0,
)
