/*
 * Orders trail sources by opAt ascending.
 */
package app.veltaza.domain

import java.util.Comparator

class SourceOpAtComparator : Comparator<AircraftTrail.Source> {
    /**
     * A null opAt becomes Long.MIN_VALUE, so those sources sort first.
     */
    override fun compare(a: AircraftTrail.Source, b: AircraftTrail.Source): Int =
        compareValues(a.opAt ?: Long.MIN_VALUE, b.opAt ?: Long.MIN_VALUE)
}
