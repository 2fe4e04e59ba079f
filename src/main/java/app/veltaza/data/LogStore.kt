package app.veltaza.data

import android.content.ContentResolver
import android.net.Uri
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.LogFormat
import app.veltaza.domain.LogRadio
import app.veltaza.domain.LogRow
import app.veltaza.domain.Sighting
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The detection log in [dir]: one row a detection, written in parts named "log-<n>.csv" or
 * "log-<n>.jsonl" as [settings] give the format, a new part once the current one reaches the
 * rotation size. Rows are buffered and flushed every 16 rows, and before any read. Exports stream
 * every part into one CSV or JSON-lines file, filtered by radio kind and key.
 */
class LogStore(
    val dir: File,
    private val settings: () -> AppSettings,
) {
    /** The number of the part being written. */
    internal var index = 0

    /** Rows in the log. */
    var lines = 0L
        internal set

    /** Rows written since the last flush. */
    internal var unflushed = 0

    /** Bumped by every clear, so a reader can tell its snapshot is stale. */
    internal val generation = AtomicLong()

    private val lock = Any()
    private var writer: Writer? = null
    private var writing: File? = null

    init {
        dir.mkdirs()
        val parts = logParts()
        index = parts.maxOfOrNull { partNumber(it) } ?: 0
        lines = parts.sumOf { f -> f.useLines { seq -> seq.count { it.isNotBlank() && !it.startsWith(HEADER_START) } }.toLong() }
    }

    /** Appends [s] at its last hearing when logging is on; returns the row count. */
    fun append(s: Sighting): Long = synchronized(lock) {
        val on = settings()
        if (!on.loggingEnabled) return lines
        val row = LogRow.of(s)
        AppendRowJob(this, (if (on.logFormat == LogFormat.JSON) row.json() else row.csv()) + "\n").run()
    }

    /** Deletes every part (and any export left in [dir]). */
    fun clear(): Long = synchronized(lock) { ClearLogsJob(this).run() }

    /** The size of the log on disk. */
    fun bytes(): Long = logParts().sumOf { it.length() }

    /** Writes the log, or the rows of [set]'s keys, into a new file in [dir] as CSV or JSON lines. */
    suspend fun exportBundle(
        ndjson: Boolean,
        radios: LogExportRadios,
        onProgress: suspend (Long, Long) -> Unit = { _, _ -> },
        set: Set<String>? = null,
    ): File = withContext(Dispatchers.IO) { ExportBundleJob(this@LogStore, ndjson, radios, onProgress, set).run() }

    /** Writes the log, or the rows of [keys], to a document the user picked. */
    suspend fun exportToUri(
        resolver: ContentResolver,
        uri: Uri,
        jsonl: Boolean,
        radios: LogExportRadios,
        onProgress: suspend (Long, Long) -> Unit,
        keys: Set<String>?,
    ) = withContext(Dispatchers.IO) { ExportToUriJob(this@LogStore, resolver, uri, jsonl, radios, onProgress, keys).run() }

    /** Every radio in the log, folded from its rows. */
    suspend fun readRadios(onProgress: suspend (Long, Long) -> Unit = { _, _ -> }): List<LogRadio> =
        withContext(Dispatchers.IO) { ReadRadiosJob(this@LogStore, onProgress).run().map { it.toLogRadio() } }

    /** A file name for an export made now, e.g. "veltaza-log-20250101-120000.csv". */
    fun suggestedExportName(jsonl: Boolean): String =
        "veltaza-log-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}.${exportExtension(jsonl)}"

    /** The open writer, starting a part when none is open or the log format changed. */
    internal fun ensureWriter(): Writer = synchronized(lock) {
        val ext = exportExtension(settings().logFormat == LogFormat.JSON)
        writer?.let { if (writing?.extension == ext) return it }
        closeWriter()
        // A part in the other format under this number (the format changed) is left as it is.
        if (logParts().any { partNumber(it) == index && it.extension != ext }) index++
        val part = File(dir, "log-$index.$ext")
        val w = FileOutputStream(part, true).bufferedWriter(Charsets.UTF_8)
        if (part.length() == 0L && ext == "csv") w.write(LogRow.HEADER + "\n")
        writing = part
        writer = w
        w
    }

    internal fun flushWriter() {
        synchronized(lock) {
            writer?.flush()
            unflushed = 0
        }
    }

    internal fun closeWriter() {
        synchronized(lock) {
            runCatching { writer?.close() }
            writer = null
            unflushed = 0
        }
    }

    /** Starts a new part once the current one holds the rotation size. */
    internal fun rotateIfNeeded() {
        synchronized(lock) {
            val part = writing ?: return
            if (part.length() < settings().logRotateKb.coerceAtLeast(1) * 1024L) return
            closeWriter()
            writing = null
            index++
        }
    }

    /** The parts of the log, oldest first. */
    internal fun logParts(): List<File> =
        dir.listFiles { f -> PART.matches(f.name) }.orEmpty().sortedBy { partNumber(it) }

    internal fun exportExtension(asJsonl: Boolean): String = if (asJsonl) "jsonl" else "csv"

    /**
     * Streams every row of radios that [radios] allows (and, when [keys] is not null, whose key is
     * in it) into [out] in the asked format, reporting bytes read against the log's size.
     */
    internal suspend fun writeExport(
        out: OutputStream,
        asJsonl: Boolean,
        radios: LogExportRadios,
        onProgress: suspend (Long, Long) -> Unit,
        keys: Set<String>?,
    ) {
        val parts = logParts()
        val total = parts.sumOf { it.length() }.coerceAtLeast(1L)
        var read = 0L
        var emitted = 0L
        val w = out.bufferedWriter(Charsets.UTF_8)
        if (!asJsonl) w.write(LogRow.HEADER + "\n")
        onProgress(0L, total)
        for (part in parts) {
            val jsonl = part.extension == "jsonl"
            part.bufferedReader(Charsets.UTF_8).use { r ->
                for (line in r.lineSequence()) {
                    read += line.length + 1L
                    val row = LogRow.parse(line, jsonl) ?: continue
                    if (!radios.matches(row.kind) || (keys != null && row.key !in keys)) continue
                    w.write((if (asJsonl) row.json() else row.csv()) + "\n")
                    if (read - emitted >= 48 * 1024L) {
                        emitted = read
                        onProgress(read.coerceAtMost(total), total)
                    }
                }
            }
        }
        w.flush()
        onProgress(total, total)
    }

    private fun partNumber(f: File): Int = PART.matchEntire(f.name)?.groupValues?.get(1)?.toIntOrNull() ?: 0

    private companion object {
        val PART = Regex("log-(\\d+)\\.(csv|jsonl)")
        val HEADER_START = LogRow.HEADER.substringBefore(',')
    }
}
