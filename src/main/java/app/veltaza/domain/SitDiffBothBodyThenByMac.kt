/*
 * Tie-breaker for pairs of a string and a SitDiff.Radio: when the previous comparator returns
 * zero, the pairs are ordered ascending by the radio's mac.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SitDiffBothBodyThenByMac<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues(
            (a as Pair<String, SitDiff.Radio>).second.mac,
            (b as Pair<String, SitDiff.Radio>).second.mac
        )
    }
}
