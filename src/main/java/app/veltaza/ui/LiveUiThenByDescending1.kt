package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending1<T>(
    private val base: Comparator<T>,
    private val config: PersistedConfig,
    private val windowMs: Long,
    private val now: Long,
) : Comparator<T> {
    /**
     * On a base tie, higher sortRssi comes first, because b is compared against a to reverse the
     * order.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(
            (b as Sighting)
                .sortRssi(config.settings.strengthSort, windowMs, now),
            (a as Sighting)
                .sortRssi(config.settings.strengthSort, windowMs, now),
        )
}
