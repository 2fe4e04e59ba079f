/*
 * Orders sightings case-insensitively by their list line text, built from the configured title
 * line, fleet names and watch name.
 */
package app.veltaza.ui

import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting

import java.util.Comparator

/** text asc (the fleet-collecting `map` runs per comparison). */
internal class ListLineTextComparator(
    private val config: PersistedConfig,
    private val watchNames: Map<String, String>,
    private val fleetNames: Map<String, String>,
) : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(
            a.listLineText(
                config.settings.listTitleLine,
                a.fleetIds.map { fleetNames[it] ?: it },
                watchNames[a.key],
            ).lowercase(),
            b.listLineText(
                config.settings.listTitleLine,
                b.fleetIds.map { fleetNames[it] ?: it },
                watchNames[b.key],
            ).lowercase(),
        )
}
