package app.veltaza.domain

/** RSSI ascending; unmeasured readings sort first. Pass to [SampleThenByAt] for ties. */
object SampleByLoudness : Comparator<GpsSample> {
    /**
     * Zero counts as unmeasured even if Rssi.measured accepts it; all unmeasured readings tie.
     */
    override fun compare(a: GpsSample, b: GpsSample): Int {
        fun r(s: GpsSample) =
            if (s.rssi == 0 || !Rssi.measured(s.rssi)) Int.MIN_VALUE else s.rssi
        return compareValues(r(a), r(b))
    }
}
