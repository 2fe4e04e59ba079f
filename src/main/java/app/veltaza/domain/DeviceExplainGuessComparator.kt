/*
 * Sorts hints so that heavier weights come first.
 */
package app.veltaza.domain

/** Orders hints by descending weight. */
class DeviceExplainGuessComparator : Comparator<DeviceExplain.Hint> {
    /**
     * Swapping the arguments to compareValues reverses ascending order.
     */
    override fun compare(
        left: DeviceExplain.Hint,
        right: DeviceExplain.Hint,
    ): Int =
        compareValues(right.weight, left.weight)
}
