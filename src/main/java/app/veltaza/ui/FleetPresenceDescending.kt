/*
 * Orders sightings that have fleet ids ahead of those with none.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

import java.util.Comparator

/** fleet members first (presence desc). */
internal class FleetPresenceDescending : Comparator<Sighting> {
    /**
     * Swapped arguments put true before false.
     */
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(b.fleetIds.isNotEmpty(), a.fleetIds.isNotEmpty())
}
