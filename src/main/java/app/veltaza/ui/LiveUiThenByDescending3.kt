package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending3(private val base: Comparator<Sighting>) : Comparator<Sighting> {
    /**
     * When base ties, the more recent lastSeen sorts first.
     */
    override fun compare(a: Sighting, b: Sighting): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(b.lastSeen, a.lastSeen)
}
