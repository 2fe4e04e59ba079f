/*
 * Tie-breaker for SitDiff.Radio values: the previous comparator decides first, and radios it
 * treats as equal are ordered ascending by their mac.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffMarkedMineSectionThenByMac<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) previousCompare else {
            compareValues(
                (a as SitDiff.Radio).mac,
                (b as SitDiff.Radio).mac
            )
        }
    }
}
