/*
 * Orders pairs whose second element is a SitDiff.Radio by extraAttention, highest first, because
 * b's value is compared before a's.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

class SitDiffBothBodyCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val aExtra = (a as Pair<*, SitDiff.Radio>).second.extraAttention
        val bExtra = (b as Pair<*, SitDiff.Radio>).second.extraAttention
        compareValues(bExtra, aExtra)
    }
}
