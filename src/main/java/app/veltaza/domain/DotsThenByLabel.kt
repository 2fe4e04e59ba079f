/*
 * Wraps another dot comparator and uses label order only when that comparator reports a tie.
 */
package app.veltaza.domain

/** Tie-break an existing comparison by label. */
class DotsThenByLabel(
    private val thenBy: Comparator<SitPathPlot.Dot>,
) : Comparator<SitPathPlot.Dot> {
    override fun compare(a: SitPathPlot.Dot, b: SitPathPlot.Dot): Int {
        val primary = thenBy.compare(a, b)
        // A nonzero primary result decides the order, so labels only separate dots the wrapped
        // comparator considers equal.
        if (primary != 0) return primary
        return compareValues(a.label, b.label)
    }
}
