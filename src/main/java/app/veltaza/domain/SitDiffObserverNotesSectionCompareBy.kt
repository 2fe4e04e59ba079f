/*
 * Orders pairs of a SitDiff.Radio and a string ascending by what SitDiff.observerNotesSectionWhere
 * returns for the radio's key, given the two stored sides; the string half is not consulted.
 */
package app.veltaza.domain

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SitDiffObserverNotesSectionCompareBy<T>(
    private val thisSit: SitDiff.Side,
    private val second: SitDiff.Side,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        SitDiff.observerNotesSectionWhere(
            thisSit,
            second,
            (a as Pair<SitDiff.Radio, String>).first.key
        ),
        SitDiff.observerNotesSectionWhere(
            thisSit,
            second,
            (b as Pair<SitDiff.Radio, String>).first.key
        )
    )

}
