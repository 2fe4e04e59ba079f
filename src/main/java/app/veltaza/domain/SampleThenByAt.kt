package app.veltaza.domain

/** Tie-break an existing comparison by timestamp ascending. */
class SampleThenByAt(
    private val thenBy: Comparator<GpsSample>,
) : Comparator<GpsSample> {
    override fun compare(a: GpsSample, b: GpsSample): Int {
        val primary = thenBy.compare(a, b)
        // The timestamp is consulted only when thenBy reports a tie.
        if (primary != 0) return primary
        return compareValues(a.at, b.at)
    }
}
