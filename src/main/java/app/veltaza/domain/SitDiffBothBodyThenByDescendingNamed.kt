/*
 * Tie-breaker for pairs of a string and a SitDiff.Radio: the previous comparator decides first,
 * and only ties are ordered by the radio's named value.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

/** Breaks ties by putting named radios first. */
internal class SitDiffBothBodyThenByDescendingNamed<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        // Passing b before a reverses the order, so the larger named value sorts earlier.
        return if (previousCompare != 0) previousCompare else compareValues(
            (b as Pair<String, SitDiff.Radio>).second.named,
            (a as Pair<String, SitDiff.Radio>).second.named
        )
    }
}
