/*
 * Sorts dots by label in ascending natural order.
 */
package app.veltaza.domain

/** Row label ascending. */
object DotsByLabel : Comparator<SitPathPlot.Dot> {
    override fun compare(a: SitPathPlot.Dot, b: SitPathPlot.Dot): Int =
        compareValues(a.label, b.label)
}
