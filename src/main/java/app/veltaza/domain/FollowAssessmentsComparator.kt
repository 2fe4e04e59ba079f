/*
 * Sorts follow hits by the ordinal of their verdict, so verdicts declared earlier come first.
 */
package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Follow hits in verdict declaration order. */
class FollowAssessmentsComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int =
        compareValues((a as DebriefReport.FollowHit).verdict.ordinal, (b as DebriefReport.FollowHit).verdict.ordinal)
}
