/*
 * Orders sightings by a base comparator and, on a base tie, puts the higher sortRssi first,
 * computed from the configured strengthSort, windowMs and now.
 */
package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending1(
    private val base: Comparator<Sighting>,
    private val config: PersistedConfig,
    private val windowMs: Long,
    private val now: Long,
) : Comparator<Sighting> {
    /**
     * Passing b before a makes the order descending; any nonzero base result is returned
     * unchanged.
     */
    override fun compare(a: Sighting, b: Sighting): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(
            b.sortRssi(config.settings.strengthSort, windowMs, now),
            a.sortRssi(config.settings.strengthSort, windowMs, now),
        )
}
