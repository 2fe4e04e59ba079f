/*
 * Orders string-to-count map entries by value, largest first, because b's value is compared before
 * a's.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffRadioSignatureChartCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as MutableMap.MutableEntry<String, Int>).value,
        (a as MutableMap.MutableEntry<String, Int>).value
    )
}
