/*
 * Orders SitDiff.Radio values ascending by what SitDiff.markedMineSectionWhere returns for each
 * radio's key, given the two sides stored here.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffMarkedMineSectionCompareBy<T>(
    private val thisSit: SitDiff.Side,
    private val second: SitDiff.Side,
) : Comparator<T> {
    /**
     * The helper runs again for both radios on every comparison.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        SitDiff.markedMineSectionWhere(thisSit, second, (a as SitDiff.Radio).key),
        SitDiff.markedMineSectionWhere(thisSit, second, (b as SitDiff.Radio).key)
    )
}
