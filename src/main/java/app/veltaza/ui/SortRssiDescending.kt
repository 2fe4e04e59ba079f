/*
 * Orders sightings by sortRssi, strongest first, scoring every sighting with the same strength
 * mode, window and current time.
 */
package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

import java.util.Comparator

/** rssi desc. */
internal class SortRssiDescending(
    private val config: PersistedConfig,
    private val windowMs: Long,
    private val now: Long,
) : Comparator<Sighting> {
    /**
     * Swapped arguments make the order descending.
     */
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(
            b.sortRssi(config.settings.strengthSort, windowMs, now),
            a.sortRssi(config.settings.strengthSort, windowMs, now),
        )
}
