package app.veltaza.ui

import app.veltaza.domain.Sighting

internal class LiveUiThenByDescending2<T>(private val base: Comparator<T>) : Comparator<T> {
    /**
     * Base ties are broken by lastSeen, newest first, since b is compared before a.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).takeIf { it != 0 }
        ?: compareValues((b as Sighting).lastSeen, (a as Sighting).lastSeen)
}
