/*
 * Orders TwinEpisode values by their at field, so the smallest at sorts first.
 */
package app.veltaza.domain

class TrustedNetsTrimComparator<T> : Comparator<TwinEpisode> {
    override fun compare(a: TwinEpisode, b: TwinEpisode) =
        kotlin.comparisons.compareValues(a.at, b.at)
}
