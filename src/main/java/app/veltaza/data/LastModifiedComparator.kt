/*
 * Ranks files by their lastModified time in milliseconds, for sorting.
 */
package app.veltaza.data

import java.io.File
import java.util.Comparator

/** Orders files oldest first by their last-modified time. */
internal class LastModifiedComparator : Comparator<File> {
    /**
     * File.lastModified returns 0 for a missing file, so such files sort first.
     */
    override fun compare(a: File, b: File) = compareValues(a.lastModified(), b.lastModified())
}
