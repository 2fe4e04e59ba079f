/*
 * Looks each sighting's key up in the alert map and passes b before a to compareValues, so newer
 * alerts sort first.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting
import kotlin.comparisons.compareValues

/** Orders sightings by their alert time in [alerts], newest first; sightings
 *  without an alert count as 0. */
class AlertTimeDescending(
    private val alerts: Map<String, Long>,
) : Comparator<Sighting> {
    /**
     * Two sightings without alerts both score 0 and compare equal.
     */
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(alerts[b.key] ?: 0L, alerts[a.key] ?: 0L)
}
