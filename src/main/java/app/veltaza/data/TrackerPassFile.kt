package app.veltaza.data

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Size-capped CSV file of tracker pass rows. Once the file grows past the cap,
 *  the oldest data lines are dropped.
 */
class TrackerPassFile(
    private val file: File,
    /** Size above which the file is trimmed. */
    private val capBytes: Long = CAP_BYTES,
) {
    private val lock = Any()

    /**
     * Read once at construction, and 0 when the file is missing.
     */
    private val _bytes = MutableStateFlow(if (file.isFile) file.length() else 0L)
    val bytes: StateFlow<Long> = _bytes.asStateFlow()

    /** The file, or null while it is missing or empty. */
    fun shareFile(): File? = synchronized(lock) {
        file.takeIf { it.isFile && it.length() > 0 }
    }

    /** Appends CSV rows, writing the header first when the file is missing or
     *  empty, and trims the file when it ends up over the cap. */
    fun append(text: String): Unit = synchronized(lock) {
        // Empty text writes nothing, so a header-only file is never created.
        if (text.isEmpty()) return
        val parent = file.parentFile
        // Gives up silently if the parent directory cannot be created.
        if (parent != null && !parent.isDirectory && !parent.mkdirs()) return
        val firstWrite = !file.isFile || file.length() == 0L
        val out = if (firstWrite) "t,mac4,rssi,mps,deg,lat,lon\n" + text else text
        val okAppend = runCatching { file.appendText(out) }
        // On a failed append, bytes keeps its old value and no trim runs.
        if (okAppend.isFailure) return
        if (file.length() > capBytes) trimLocked()
        _bytes.value = file.length()
    }

    /** Keep the header plus the newest half of the data lines, repeating at
     *  most eight times while the file is still over the cap.
     */
    private fun trimLocked() {
        var pass = 0
        // Stops after eight rewrites even if the file is still over the cap.
        while (file.length() > capBytes && pass++ < 8) {
            val lines = runCatching { file.readLines() }.getOrNull() ?: return
            // Header lines are recognised by their "t," prefix, and blank lines are dropped.
            val data = lines.filter { it.isNotEmpty() && !it.startsWith("t,") }
            if (data.size < 2) return
            // Keeps the newest half, rounded down. For example, 7 data lines become the last 3.
            val keep = data.takeLast(data.size / 2)
            val okWrite = runCatching {
                file.writeText("t,mac4,rssi,mps,deg,lat,lon\n" + keep.joinToString("\n") + "\n")
            }
            if (okWrite.isFailure) return
        }
    }

    companion object {
        /** Default size cap in bytes. */
        const val CAP_BYTES = 2_000_000L

        const val NAME = "separated.csv"
    }
}
