/*
 * Sorts sightings by heardForMs, largest first, by passing b before a to compareValues.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting
import app.veltaza.domain.heardForMs
import kotlin.comparisons.compareValues

/** Orders sightings by how long they have been heard, longest first. */
class HeardForMsDescending : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(b.heardForMs(), a.heardForMs())
}
