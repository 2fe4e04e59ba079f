package app.veltaza.ui

import app.veltaza.domain.Sighting

import java.util.Comparator

/** last seen desc. */
internal class LastSeenDescending : Comparator<Sighting> {
    /**
     * Swapped arguments put the most recently seen first.
     */
    override fun compare(a: Sighting, b: Sighting): Int =
        compareValues(b.lastSeen, a.lastSeen)
}
