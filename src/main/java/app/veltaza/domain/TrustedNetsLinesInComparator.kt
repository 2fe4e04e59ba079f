/*
 * Orders TrustedSitLine values by their at field, smallest first, through compareValues.
 */
package app.veltaza.domain

class TrustedNetsLinesInComparator<T> : Comparator<TrustedSitLine> {
    override fun compare(a: TrustedSitLine, b: TrustedSitLine) =
        kotlin.comparisons.compareValues(a.at, b.at)
}
