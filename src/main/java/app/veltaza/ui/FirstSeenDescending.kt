/*
 * Sorts sightings by firstSeen, newest first, by passing b before a to compareValues.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting
import kotlin.comparisons.compareValues

/** Orders sightings by when they were first seen, newest first. */
class FirstSeenDescending : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int = compareValues(b.firstSeen, a.firstSeen)
}
