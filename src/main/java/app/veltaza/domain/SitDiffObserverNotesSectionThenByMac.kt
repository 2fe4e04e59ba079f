/*
 * Tie-breaker for pairs of a SitDiff.Radio and a string: the previous comparator decides first,
 * and pairs it treats as equal are ordered ascending by the radio's mac.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SitDiffObserverNotesSectionThenByMac<T>(private val previous: Comparator<T>) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) previousCompare else {
            compareValues(
                (a as Pair<SitDiff.Radio, String>).first.mac,
                (b as Pair<SitDiff.Radio, String>).first.mac
            )
        }
    }
}
