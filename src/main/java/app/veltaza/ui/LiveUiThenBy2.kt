package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenBy2<T>(private val base: Comparator<T>) : Comparator<T> {
    /**
     * Ties under base are broken by mac order; elements must be Sighting.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues((a as Sighting).mac, (b as Sighting).mac)
}
