/*
 * Wraps another comparator and uses lastSeen, compared with b before a, only when that comparator
 * returns 0.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

/** Applies [thenBy] first, then breaks ties by last seen, newest first. */
class LastSeenThenDescending(private val thenBy: Comparator<Sighting>) : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int {
        val c = thenBy.compare(a, b)
        return if (c != 0) c else b.lastSeen.compareTo(a.lastSeen)
    }
}
