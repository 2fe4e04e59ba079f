/*
 * Orders trail sources by fixAt ascending.
 */
package app.veltaza.domain

import java.util.Comparator

class SourceFixAtComparator : Comparator<AircraftTrail.Source> {
    /**
     * A null fixAt becomes Long.MIN_VALUE, so those sources sort first.
     */
    override fun compare(a: AircraftTrail.Source, b: AircraftTrail.Source): Int =
        compareValues(a.fixAt ?: Long.MIN_VALUE, b.fixAt ?: Long.MIN_VALUE)
}
