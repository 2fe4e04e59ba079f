package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending3<T>(private val base: Comparator<T>) : Comparator<T> {
    /**
     * When base ties, the more recent lastSeen sorts first; elements must be Sighting.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues((b as Sighting).lastSeen, (a as Sighting).lastSeen)
}
