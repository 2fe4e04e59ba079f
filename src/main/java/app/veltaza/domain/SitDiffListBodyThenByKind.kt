/*
 * Tie-breaker for SitDiff.Radio values: the previous comparator decides first, and only its ties
 * are ordered ascending by the radio's kind name.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SitDiffListBodyThenByKind<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
            compareValues(
                (a as SitDiff.Radio).kind.name,
                (b as SitDiff.Radio).kind.name
            )
        }
    }
}
