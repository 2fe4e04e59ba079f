/*
 * Bundles the sightings list, scan stats and persisted config into one Triple, in argument order,
 * without filtering or transforming any of them.
 */
package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.ScanStats
import app.veltaza.domain.Sighting

/** Combines sightings, scan stats and config into one triple. */
private class LiveUiCombiner :
    (List<Sighting>, ScanStats, PersistedConfig) -> Triple<List<Sighting>, ScanStats, PersistedConfig> {
    override fun invoke(
        list: List<Sighting>,
        stats: ScanStats,
        config: PersistedConfig,
    ): Triple<List<Sighting>, ScanStats, PersistedConfig> = Triple(list, stats, config)
}
