/*
 * Breaks base-comparator ties so the sighting with the more recent lastSeen comes first.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending2(private val base: Comparator<Sighting>) : Comparator<Sighting> {
    override fun compare(a: Sighting, b: Sighting): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(b.lastSeen, a.lastSeen)
}
