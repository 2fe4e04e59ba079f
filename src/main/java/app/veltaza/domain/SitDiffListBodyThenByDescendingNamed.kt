/*
 * Tie-breaker for SitDiff.Radio values: the previous comparator decides first, and radios it
 * treats as equal are ordered by named, descending.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

/** Breaks ties by putting named radios first. */
internal class SitDiffListBodyThenByDescendingNamed<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) previousCompare else {
            // b is passed before a, so the larger named value comes first.
            compareValues(
                (b as SitDiff.Radio).named,
                (a as SitDiff.Radio).named
            )
        }
    }
}
