/*
 * Puts fleet sightings first: true ranks above false, and comparing b against a reverses it.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

/** Orders sightings that belong to a fleet before those that don't. */
class FleetDescending : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int =
        (!b.fleetIds.isEmpty()).compareTo(!a.fleetIds.isEmpty())
}
