/*
 * Tie-breaker for SitDiff.Radio values: a nonzero result from the previous comparator stands, and
 * radios it treats as equal are ordered ascending by mac.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffListBodyThenByMac<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
            compareValues(
                (a as SitDiff.Radio).mac,
                (b as SitDiff.Radio).mac
            )
        }
    }
}
