package app.veltaza.domain

import kotlin.comparisons.compareValues

/** Map entries with the largest value first. */
class SignatureChartValueComparator<T> : Comparator<T> {
    /**
     * Values must be comparable with each other. The reversed arguments sort the largest value
     * first.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((b as Map.Entry<*, *>).value as Comparable<*>, (a as Map.Entry<*, *>).value as Comparable<*>)
}
