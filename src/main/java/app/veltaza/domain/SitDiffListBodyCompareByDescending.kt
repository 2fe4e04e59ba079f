package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

/** Sort: radios with the most extra attention first. */
internal class SitDiffListBodyCompareByDescending<T> : Comparator<T> {
    /**
     * Passing b before a gives descending order, so the most extraAttention comes first.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (b as SitDiff.Radio).extraAttention,
        (a as SitDiff.Radio).extraAttention
    )
}
