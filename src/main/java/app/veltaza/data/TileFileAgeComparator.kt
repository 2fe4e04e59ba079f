package app.veltaza.data

import java.io.File
import kotlin.comparisons.compareValues

/** Orders tile files oldest first, by last-modified time. */
internal class TileFileAgeComparator : Comparator<File> {
    /**
     * Equal times compare as equal. A missing file reports 0, so it sorts first.
     */
    override fun compare(a: File, b: File): Int = compareValues(a.lastModified(), b.lastModified())
}
