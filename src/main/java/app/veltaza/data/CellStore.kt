package app.veltaza.data

import app.veltaza.domain.CellBook
import app.veltaza.domain.CellEpisode
import app.veltaza.domain.CellFix
import app.veltaza.domain.CellMark
import app.veltaza.domain.CellReading
import app.veltaza.domain.CellStep
import app.veltaza.domain.CellSwitches
import app.veltaza.domain.CellWatch
import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Owns the cell book: one in memory [book], mutated under a lock, fed into a
 * `StateFlow`, and written through to disk by a periodic flush. A missing file starts
 * from a readable backup mirror or an empty book; an unreadable file holds writes back
 * so it is never overwritten; an invalid file is recovered from the backup mirror when
 * there is one, and otherwise parked beside the original, with writes held when that
 * fails.
 */
class CellStore(
    private val file: File,
    private val scope: CoroutineScope,
) {

    private val json = Json {
        // Unknown fields are ignored so a file holding extra fields still decodes rather than
        // being parked as invalid.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** Guards [book], [dirty] and [writable]. Pure mutation only — disk is outside. */
    private val lock = Any()
    private var book = CellBook()
    private var dirty = false

    /**
     * False while the on-disk file could not be read or could not be parked. Flushes are
     * held so that file is not overwritten.
     */
    private var writable = true

    private val _book = MutableStateFlow(CellBook())

    /** The current cell book, observable. */
    val bookFlow: StateFlow<CellBook> = _book.asStateFlow()

    private val _reading = MutableStateFlow(CellReading())

    /** The latest reading passed to [tick]. */
    val reading: StateFlow<CellReading> = _reading.asStateFlow()

    /** Reads the file into memory. */
    fun load() {
        when (val read = readFile(file)) {
            is Read.Ok -> {
                adopt(book = read.book, writable = true, dirty = false)
                // A readable backup is kept as the recovery copy; only a missing or bad
                // one is rewritten from the primary now.
                if (readFile(backupFile()) !is Read.Ok) runCatching { mirrorBackup() }
            }
            is Read.Missing -> {
                // No primary: a readable backup is restored and written straight back.
                when (val backup = readFile(backupFile())) {
                    is Read.Ok -> {
                        // Dirty must be true, or the flush below returns early and the primary is
                        // never recreated.
                        adopt(book = backup.book, writable = true, dirty = true)
                        flush()
                    }
                    else ->
                        adopt(book = CellBook(), writable = true, dirty = false)
                }
            }
            Read.Unreadable -> {
                // The file exists but could not be read, so it may still be intact;
                // writes are held so it is not overwritten.
                val backup = readFile(backupFile())
                // The backup is shown but not written back, and edits stay dirty until a later
                // load.
                adopt(book = if (backup is Read.Ok) backup.book else CellBook(), writable = false, dirty = false)
            }
            Read.Invalid -> {
                // The file does not decode. A readable backup is adopted and written
                // back; otherwise the bad bytes are parked beside the file, and writes
                // are allowed only when the original path is free.
                when (val backup = readFile(backupFile())) {
                    is Read.Ok -> {
                        adopt(book = backup.book, writable = true, dirty = true)
                        flush()
                    }
                    else -> {
                        val parked = park(file)
                        // Writes are allowed only if the invalid file left its path, so a fresh
                        // book never overwrites it.
                        adopt(book = CellBook(), writable = parked, dirty = false)
                    }
                }
            }
        }
    }

    /** Launches the loop that flushes every [FLUSH_MS]. */
    fun startFlusher() {
        scope.launch {
            while (true) {
                // The delay comes first, so the first write is one interval after start. The loop
                // ends only when the scope is cancelled.
                delay(FLUSH_MS)
                // A failed write leaves the book dirty; the next interval retries.
                runCatching { flush() }
            }
        }
    }

    /**
     * One tick of the live path: runs [CellWatch.tick] on the current book, keeps the
     * resulting book when it changed, and publishes [reading].
     */
    fun tick(
        reading: CellReading,
        fix: CellFix,
        switches: CellSwitches,
        now: Long,
    ): CellStep = synchronized(lock) {
        val step = CellWatch.tick(book, reading, fix, switches, now)
        if (step.book != book) {
            book = step.book
            dirty = true
            _book.value = book
        }
        // The reading is published on every tick, even when the book is unchanged.
        this._reading.value = reading
        step
    }

    /** The episode showing right now, if any. */
    fun showing(): CellEpisode? = synchronized(lock) { CellWatch.showing(book) }

    /** The marks derived from the current book. */
    fun marks(): List<CellMark> = synchronized(lock) { CellWatch.marks(book) }

    fun learn(episodeId: Long, now: Long) = edit { CellWatch.learn(book, episodeId, now) }

    fun dismiss(episodeId: Long, now: Long) = edit { CellWatch.dismiss(book, episodeId, now) }

    fun removeCell(placeId: String, key: String) = edit { CellWatch.removeCell(book, placeId, key) }

    fun forget(placeId: String, now: Long) = edit { CellWatch.forget(book, placeId, now) }

    /** Installs resolved names, keyed by cell. */
    fun applyNames(namesByCell: Map<String, String>) = edit {
        CellWatch.applyNames(book, namesByCell)
    }

    /**
     * The one write path for mutations that come from elsewhere: applies the pure
     * transform under the lock and marks the book dirty when it changed.
     */
    private fun edit(transform: () -> CellBook) {
        synchronized(lock) {
            // The transform runs under the lock, so it sees the same book it replaces and cannot
            // interleave with a tick.
            val next = transform()
            if (next != book) {
                book = next
                dirty = true
                _book.value = next
            }
        }
    }

    /** Forces a flush now and reports whether it landed. For tests; production uses the loop. */
    internal fun flushForTest(): Boolean = flush()

    /**
     * Writes the book if it has changed and we are allowed to. The snapshot is taken
     * under the lock and the disk work happens outside it; a failed write marks the
     * book dirty again.
     */
    private fun flush(): Boolean {
        val snapshot: CellBook
        synchronized(lock) {
            // With nothing pending the write counts as landed, so callers and tests see true.
            if (!dirty) return true
            // The on-disk file must not be overwritten.
            if (!writable) return false
            snapshot = book
            // Dirty is cleared before the disk write, so an edit made during the write sets it
            // again and is picked up by the next flush instead of being lost.
            dirty = false
        }
        val ok = runCatching {
            // The directory may be gone.
            file.parentFile?.mkdirs()
            publish(file, json.encodeToString(CellBook.serializer(), snapshot))
            // A backup failure after the primary landed still reports failure, so the next
            // interval rewrites both files.
            mirrorBackup()
        }.isSuccess
        if (!ok) synchronized(lock) { dirty = true }
        return ok
    }

    /** The recovery mirror: a plain copy of the primary file. */
    internal fun backupFile() = File(file.parentFile, "${file.name}.bak")

    private fun adopt(book: CellBook, writable: Boolean, dirty: Boolean) {
        synchronized(lock) {
            this.book = book
            this._book.value = book
            this.dirty = dirty
            this.writable = writable
        }
    }

    /**
     * Moves an invalid file aside to `.corrupt` so a fresh book can be written in its
     * place. When the rename fails, the bytes are copied and their length verified
     * before the original is deleted. If a `.corrupt` file already exists, it is kept
     * and the original is deleted. Returns whether the original path is now free.
     */
    private fun park(file: File): Boolean {
        val parked = File(file.parentFile, "${file.name}.corrupt")
        if (!parked.exists()) {
            if (file.renameTo(parked)) return true
            // renameTo does not say why it failed, so a verified copy follows.
            val copied = runCatching {
                file.copyTo(parked)
                // Append mode opens the copy without truncating it, just to sync its bytes.
                FileOutputStream(parked, true).use { it.fd.sync() }
                // The original is non-empty here because a zero-length file reads as missing.
                // Equal, non-zero lengths are taken as a whole copy.
                parked.length() == file.length() && parked.length() > 0L
            }.getOrDefault(false)
            if (!copied) {
                // A partial copy is removed, or a later park would keep it as the existing
                // `.corrupt` file and delete the original.
                if (parked.exists()) parked.delete()
                // The path counts as free only if the original has meanwhile gone.
                return !file.exists()
            }
        }
        // An earlier `.corrupt` file wins and this one's bytes are dropped. A failed delete still
        // counts as free when the file is already gone.
        return file.delete() || !file.exists()
    }

    /**
     * Writes the backup from the primary file itself rather than from memory, and only
     * when the primary reads back as a valid book. The copy goes through a synced temp
     * file before it replaces the backup.
     */
    private fun mirrorBackup() {
        // Reading the primary back first means a primary that does not decode never replaces a
        // good backup.
        if (readFile(file) !is Read.Ok) return
        val backup = backupFile()
        val tmp = File(file.parentFile, "${file.name}.bak.tmp")
        file.copyTo(tmp, overwrite = true)
        FileOutputStream(tmp, true).use { it.fd.sync() }
        moveReplacing(tmp, backup)
    }

    /**
     * Writes to a temp file, syncs it, and renames it over the target, so the target is
     * either the old file or the complete new one.
     */
    private fun publish(target: File, text: String) {
        // The `.tmp` name differs from the backup's `.bak.tmp`, so a primary write and a mirror
        // never share a temp file.
        val tmp = File(target.parentFile, "${target.name}.tmp")
        FileOutputStream(tmp).use { out ->
            out.write(text.toByteArray(Charsets.UTF_8))
            out.fd.sync()
        }
        moveReplacing(tmp, target)
    }

    /**
     * Moves [source] over [target], atomically where the filesystem supports it and with
     * a plain replacing move otherwise.
     */
    private fun moveReplacing(source: File, target: File) {
        try {
            Files.move(
                source.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (e: AtomicMoveNotSupportedException) {
            // This fallback still replaces the target, but without the atomic guarantee.
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * Reads and decodes in one step: an absent, empty or blank file is [Read.Missing], a
     * failed read is [Read.Unreadable], and a failed decode is [Read.Invalid].
     */
    private fun readFile(file: File): Read {
        // An empty primary takes the missing path, so a truncated write falls back to the backup.
        if (!file.exists() || file.length() == 0L) return Read.Missing
        val text = try {
            file.readText()
        } catch (e: Throwable) {
            return Read.Unreadable
        }
        if (text.isBlank()) return Read.Missing
        val book = runCatching {
            json.decodeFromString(CellBook.serializer(), text)
        }.getOrNull() ?: return Read.Invalid
        return Read.Ok(book)
    }

    sealed class Read {
        data class Ok(val book: CellBook) : Read()
        data object Missing : Read()
        data object Unreadable : Read()
        data object Invalid : Read()
    }

    companion object {
        /**
         * At most about 10 s of changes are lost if the process dies between flushes.
         */
        private const val FLUSH_MS = 10_000L
    }
}
