/*
 * Sorts dots by extraAttention descending, because compareValues receives b before a.
 */
package app.veltaza.domain

/** Highest extraAttention first. */
object DotsByExtraAttentionDescending : Comparator<SitPathPlot.Dot> {
    override fun compare(a: SitPathPlot.Dot, b: SitPathPlot.Dot): Int =
        compareValues(b.extraAttention, a.extraAttention)
}
