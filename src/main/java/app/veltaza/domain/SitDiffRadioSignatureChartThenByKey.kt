/*
 * Tie-breaker for string-to-count map entries: the previous comparator decides, and only entries
 * it treats as equal are ordered by key.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

/** Breaks ties by key in ascending order. */
internal class SitDiffRadioSignatureChartThenByKey<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = previous.compare(a, b)
        // For example, two entries with value 3 and keys "x" and "m" end up with "m" first.
        if (previousCompare != 0) previousCompare else {
            compareValues(
                (a as MutableMap.MutableEntry<String, Int>).key,
                (b as MutableMap.MutableEntry<String, Int>).key
            )
        }
    }
}
