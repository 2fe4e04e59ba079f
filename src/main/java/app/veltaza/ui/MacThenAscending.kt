package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class MacThenAscending<T>(private val base: Comparator<T>) : Comparator<T> {
    /**
     * On a base tie, order falls back to mac; elements must be Sighting.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues((a as Sighting).mac, (b as Sighting).mac)
}
