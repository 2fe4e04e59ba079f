package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class MacThenAscending(private val base: Comparator<Sighting>) : Comparator<Sighting> {
    /**
     * On a base tie, order falls back to mac.
     */
    override fun compare(a: Sighting, b: Sighting): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues(a.mac, b.mac)
}
