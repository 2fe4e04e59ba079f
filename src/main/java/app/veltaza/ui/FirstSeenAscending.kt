/*
 * Orders sightings by firstSeen from earliest to latest; equal values compare as zero.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

import java.util.Comparator

/** first seen asc. */
internal class FirstSeenAscending : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(a.firstSeen, b.firstSeen)
}
