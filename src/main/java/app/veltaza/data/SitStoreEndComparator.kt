/*
 * Orders sit summaries newest first, because b's startAt is compared before a's.
 */
package app.veltaza.data

import app.veltaza.domain.SitSummary
import kotlin.comparisons.compareValues

internal class SitStoreEndComparator : Comparator<SitSummary> {
    override fun compare(a: SitSummary, b: SitSummary): Int = compareValues(b.startAt, a.startAt)
}
