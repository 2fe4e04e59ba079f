package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending4<T>(
    private val base: Comparator<T>,
    private val config: PersistedConfig,
    private val windowMs: Long,
    private val now: Long,
) : Comparator<T> {
    /**
     * Base ties put the stronger sortRssi first; b and a are swapped to get the descending order.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(
            (b as Sighting)
                .sortRssi(config.settings.strengthSort, windowMs, now),
            (a as Sighting)
                .sortRssi(config.settings.strengthSort, windowMs, now),
        )
}
