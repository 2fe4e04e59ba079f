package app.veltaza.domain

import java.util.Comparator

/** Pictures with the most fixes first. */
class PictureFixCountComparator : Comparator<AircraftTrail.Picture> {
    /**
     * Comparing b before a reverses the order. Equal counts compare as zero.
     */
    override fun compare(a: AircraftTrail.Picture, b: AircraftTrail.Picture): Int =
        compareValues(b.fixes.size, a.fixes.size)
}
