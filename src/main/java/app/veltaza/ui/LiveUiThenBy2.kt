package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenBy2(private val base: Comparator<Sighting>) : Comparator<Sighting> {
    /**
     * Ties under base are broken by mac order.
     */
    override fun compare(a: Sighting, b: Sighting): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(a.mac, b.mac)
}
