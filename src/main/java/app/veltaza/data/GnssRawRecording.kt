package app.veltaza.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A completed raw GNSS recording on disk. */
data class GnssRawRecording(
    val name: String,
    val bytes: Long,
    /** Recorded start, parsed from the file stamp; file age when the stamp is off-pattern. */
    val startedMs: Long,
) {
    fun label(): String {
        // Built on each call because SimpleDateFormat is not thread-safe. It uses the device's
        // default time zone.
        val day = SimpleDateFormat("MMM d, HH:mm:ss", Locale.US)
            .format(Date(startedMs))
        return "$day · ${sizeLabel(bytes)}"
    }
    companion object {
        fun sizeLabel(bytes: Long): String = when {
            bytes < 1024 -> "$bytes B"
            // Integer division truncates, so 1,536 bytes gives "1 KB". 1,572,864 bytes reaches the
            // last branch as "1.5 MB".
            bytes < 1024L * 1024 -> "${bytes / 1024} KB"
            else -> "%.1f MB".format(Locale.US, bytes / (1024.0 * 1024))
        }
    }
}
