/*
 * Orders files by name with case-sensitive string comparison.
 */
package app.veltaza.data

import java.io.File

internal class FileNameComparator : Comparator<File> {
    override fun compare(
        left: File,
        right: File,
    ): Int = compareValues(left.name, right.name)
}
