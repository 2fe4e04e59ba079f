/*
 * Orders sit summaries newest first by startAt, the same order as load's sortedByDescending.
 */
package app.veltaza.data

import app.veltaza.domain.SitSummary
import kotlin.comparisons.compareValues

internal class SitStoreLoadComparator : Comparator<SitSummary> {
    /**
     * For example, startAt 5 sorts before 3 because compareValues(3, 5) is negative.
     */
    override fun compare(a: SitSummary, b: SitSummary): Int = compareValues(b.startAt, a.startAt)
}
