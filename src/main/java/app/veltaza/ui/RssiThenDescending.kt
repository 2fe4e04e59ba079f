/*
 * Chains a tiebreak on sortRssi after another comparator, reading the strengthSort setting from
 * config on every comparison and scoring with a fixed window and time.
 */
package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

/** Applies [thenBy] first, then breaks ties by sort signal strength, strongest first. */
class RssiThenDescending(
    private val thenBy: Comparator<Sighting>,
    private val config: app.veltaza.domain.PersistedConfig,
    private val windowMs: Long,
    private val now: Long,
) : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int {
        val c = thenBy.compare(a, b)
        // Because now is fixed at construction, both sightings in every comparison are scored
        // against the same instant.
        return if (c != 0) c
        else b.sortRssi(config.settings.strengthSort, windowMs, now)
            .compareTo(a.sortRssi(config.settings.strengthSort, windowMs, now))
    }
}
