package app.veltaza.domain

/** `at` ascending — earlier marks first. */
object GnssMarkByAt : Comparator<GnssMark> {
    /**
     * Equal timestamps return 0, so a stable sort keeps input order.
     */
    override fun compare(a: GnssMark, b: GnssMark): Int =
        compareValues(a.at, b.at)
}
