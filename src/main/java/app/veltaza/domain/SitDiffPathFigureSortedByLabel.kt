/*
 * Orders SitPathPlot.Dot values ascending by their label.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffPathFigureSortedByLabel<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as SitPathPlot.Dot).label,
        (b as SitPathPlot.Dot).label
    )
}
