package app.veltaza.data

import app.veltaza.domain.GnssRawFormat
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The raw log's storage in [dir]: one recording is written at a time, completed ones are
 * listed newest first and the oldest are trimmed once they exceed a size budget.
 */
class GnssRawFiles(private val dir: File) {

    private val _recordings = MutableStateFlow<List<GnssRawRecording>>(emptyList())
    val recordings: StateFlow<List<GnssRawRecording>> = _recordings.asStateFlow()

    private var writer: BufferedWriter? = null
    private var open: File? = null
    private val lock = Any()

    init { refresh() }

    /** The on-disk file for a listed recording, or null if the name is not (or is no longer) one. */
    fun file(name: String): File? = runCatching {
        if (!GnssRawFormat.acceptableName(name)) return null
        val candidate = File(dir, name)
        // Only a direct child of `dir` counts, so a name cannot resolve outside it.
        candidate.takeIf {
            it.isFile && it.canonicalFile.parentFile == dir.canonicalFile
        }
    }.getOrNull()

    /**
     * Close out any open recording, then start a fresh one. A name already taken is skipped
     * past, a second at a time, to a free one rather than truncated. [header] is written first
     * in every file. Returns false if it couldn't start one.
     */
    fun open(startedMs: Long, header: String): Boolean = synchronized(lock) {
        closeWriter()
        // A directory that neither exists nor can be created means no recording starts.
        if (!dir.exists() && !dir.mkdirs()) return false
        // Step a second at a time to a name not yet taken.
        var candidateMs = startedMs
        var file = File(dir, GnssRawFormat.fileName(candidateMs))
        while (file.exists()) {
            candidateMs += 1000
            file = File(dir, GnssRawFormat.fileName(candidateMs))
        }
        val opened = runCatching {
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8))
            writer!!.write(header)
            writer!!.flush()
            open = file
        }
        // The failed file is deleted so a file without its header never shows up as a completed
        // recording.
        if (opened.isFailure) {
            runCatching { writer?.close() }
            file.delete()
            writer = null; open = null
            return false
        }
        // Closing the previous recording above made it a completed one, so the listing is
        // rescanned.
        refreshLocked()
        return true
    }

    fun write(text: String): Boolean = synchronized(lock) {
        // With no open recording, writes fail. Empty text succeeds without touching the file.
        val w = writer ?: return false
        if (text.isEmpty()) return true
        runCatching {
            w.write(text)
            // Flushing each write puts the text on disk before the next write arrives.
            w.flush()
        }.isSuccess
    }

    /** Closes the open recording, then trims the completed ones to the size budget. */
    fun close() = synchronized(lock) {
        // Closing clears `open`, so the just-finished file is counted when trimming.
        closeWriter()
        trimLocked()
        refreshLocked()
    }

    fun abort() = synchronized(lock) {
        // Taken before closeWriter() clears `open`.
        val toDelete = open
        closeWriter()
        toDelete?.delete()
        refreshLocked()
    }

    /** Rescan the directory. */
    fun refresh() = synchronized(lock) { refreshLocked() }

    private fun closeWriter() {
        // Kept apart so close() still runs when flush() throws. The fields are cleared either way.
        runCatching { writer?.flush() }
        runCatching { writer?.close() }
        writer = null
        open = null
    }

    private fun trimLocked() {
        // The budget is 20 MiB (20,971,520 bytes), judged over completed files listed oldest
        // first. The open file is never a candidate.
        val victims = GnssRawFormat.victims(
            completedOldest().map { it.name to it.length() },
            20L * 1024 * 1024,
        )
        victims.forEach { File(dir, it).delete() }
    }

    private fun refreshLocked() {
        val recordings = completedOldest().map {
            GnssRawRecording(
                name = it.name,
                bytes = it.length(),
                startedMs = GnssRawFormat.startedMs(it.name) ?: it.lastModified(),
            )
        }
        _recordings.value = recordings.asReversed() // newest first for display
    }

    /** Completed logs, oldest-first by their start stamp (file age as the fallback). */
    private fun completedOldest(): List<File> {
        // Callers hold `lock`, so `open` cannot change during the scan.
        val skip = open // the open one is not yet a completed recording
        return dir.listFiles()
            ?.filter { it.isFile && GnssRawFormat.acceptableName(it.name) && it != skip }
            ?.sortedBy { GnssRawFormat.startedMs(it.name) ?: it.lastModified() }
            ?: emptyList()
    }
}
