/*
 * Keeps imported MBTiles map files under one directory, together with a JSON catalogue of their
 * entries. An import first copies the picked document to a staging file. It then renames the copy
 * to its final name and inspects it through a read-only SQLite connection. Only after that does it
 * append an entry to the catalogue. Tile reads open the stored file for each request and close it
 * again. Every read-modify-write of the catalogue runs under one lock, so that concurrent list,
 * flip, remove and import calls do not lose each other's entries.
 */
package app.veltaza.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.StatFs
import android.provider.OpenableColumns
import app.veltaza.domain.OfflineMapDraw
import app.veltaza.domain.OfflineMapRefusal
import app.veltaza.domain.OfflineMapRules
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The imported `MBTiles` files, on disk, with a JSON catalogue beside them.
 *
 * Each file is a complete `SQLite` database. Each one is opened read-only on its
 * own, read, and closed again.
 */
class OfflineMapStore(private val root: File) {
    // Unknown fields are ignored, defaults are written.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    /**
     * Monitor for every catalogue read-modify-write; the file operations of an import run outside
     * it, so two imports can copy at once.
     */
    private val lock = Any()

    init {
        // Ensures the directory exists before any staging file, map file or catalogue is written
        // into it.
        root.mkdirs()
    }

    /** The whole catalogue, in import order. Entries with an invalid id are skipped. */
    fun list(): List<OfflineMapEntry> = synchronized(lock) { readCatalog() }

    fun get(id: String): OfflineMapEntry? {
        // An invalid id returns null here without touching the catalogue.
        if (!OfflineMapRules.validId(id)) return null
        return list().firstOrNull { it.id == id }
    }

    /**
     * What the map draws from. Null for a blank id; an id that is not in the
     * catalogue yields a missing draw rather than no answer.
     */
    fun draw(id: String): OfflineMapDraw? {
        if (id.isBlank()) return null
        // Because get also returns null for an id that fails validation, any non-blank id without
        // a stored entry yields a missing draw.
        val entry = get(id) ?: return OfflineMapDraw.missing(id)
        return entry.toDraw()
    }

    fun setRowsFlipped(id: String, flipped: Boolean) {
        if (!OfflineMapRules.validId(id)) return
        // An id that matches no entry still causes the unchanged catalogue to be rewritten.
        synchronized(lock) {
            writeCatalog(
                readCatalog().map {
                    if (it.id == id) it.copy(rowsFlipped = flipped) else it
                },
            )
        }
    }

    /** Drops the entry from the catalogue and deletes its file. */
    fun remove(id: String) {
        if (!OfflineMapRules.validId(id)) return
        synchronized(lock) {
            writeCatalog(readCatalog().filterNot { it.id == id })
            // The file is deleted while the lock is held, so a concurrent import cannot see the
            // catalogue and the directory disagree for long.
            fileFor(id)?.delete()
        }
    }

    /**
     * Copies a picked file into the store and inspects the copy, never the source
     * the picker handed out.
     *
     * A failure at a late stage deletes whatever was written. A failed import
     * leaves no file behind.
     */
    suspend fun import(
        context: Context,
        source: Uri,
        onProgress: (read: Long, total: Long) -> Unit,
    ): OfflineImport {
        // A random UUID without dashes, 32 hex characters, which names both files and the
        // catalogue entry.
        val id = UUID.randomUUID().toString().replace("-", "")
        val staging = File(root, "$id.part")
        val final = File(root, "$id.mbtiles")
        try {
            val picked = pickedName(context, source)
            // A size of 0 or -1 (unknown) skips this early check, so the ceiling inside copyTo is
            // then the only guard; for example, 50 MB picked with 55 MB free is refused because 55
            // − 8 = 47 MB.
            if (picked.size > 0 && picked.size > freeBytes() - HEADROOM) {
                return OfflineImport.Refused(OfflineMapRefusal.STORAGE)
            }
            val copied = copyTo(context, source, staging, picked.size, onProgress)
            if (copied < 0) {
                // copyTo creates the staging file only after the source opened, so an existing
                // staging file means the copy stopped at the free-space ceiling.
                val full = staging.exists()
                staging.delete()
                return OfflineImport.Refused(
                    if (full) {
                        OfflineMapRefusal.STORAGE
                    } else {
                        OfflineMapRefusal.COPY
                    },
                )
            }
            // Checked before the rename, so a cancelled import never reaches the inspection or the
            // catalogue; the catch below removes the partial file.
            coroutineContext.ensureActive()
            if (!staging.renameTo(final)) {
                staging.delete()
                final.delete()
                return OfflineImport.Refused(OfflineMapRefusal.COPY)
            }
            val inspected = inspect(final, picked.label)
            inspected.refusal?.let {
                final.delete()
                return OfflineImport.Refused(it)
            }
            // The inspection builds its entry with an empty id; the real id and the size of the
            // renamed file are filled in here.
            val entry = inspected.entry.copy(id = id, bytes = final.length())
            synchronized(lock) { writeCatalog(readCatalog() + entry) }
            return OfflineImport.Kept(entry)
        } catch (e: CancellationException) {
            staging.delete()
            final.delete()
            throw e
        } catch (_: Exception) {
            staging.delete()
            final.delete()
            synchronized(lock) { writeCatalog(readCatalog().filterNot { it.id == id }) }
            return OfflineImport.Refused(OfflineMapRefusal.OPEN)
        }
    }

    /**
     * Reads one stored tile, or null when the store cannot.
     *
     * The file is opened and closed for every request.
     */
    fun readTile(draw: OfflineMapDraw, z: Int, x: Int, y: Int): ByteArray? {
        if (draw.missing || !OfflineMapRules.validId(draw.id)) return null
        val file = fileFor(draw.id) ?: return null
        if (!file.isFile) return null
        // The requested y is converted to the row stored in the file, taking the per-map flipped
        // flag into account.
        val tmsRow = OfflineMapRules.tmsRow(z, y, draw.rowsFlipped)
        val db = openRead(file) ?: return null
        return try {
            db.rawQuery(
                "SELECT length(tile_data), tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=? LIMIT 1",
                arrayOf(z.toString(), x.toString(), tmsRow.toString()),
            ).use { c ->
                if (!c.moveToFirst()) return@use null
                val size = c.getLong(0)
                // Blobs outside 32 bytes to 2,000,000 bytes read as no tile; a 10-byte row returns
                // null just like a missing row.
                if (size < 32L || size > 2000000L) {
                    return@use null
                }
                c.getBlob(1)
            }
        } catch (_: Exception) {
            null
        } finally {
            // Runs on every path, including the early null returns inside use, so no connection
            // outlives a request.
            db.close()
        }
    }

    /** True when the file can still be opened. */
    fun canOpen(id: String): Boolean {
        val file = fileFor(id) ?: return false
        if (!file.isFile) return false
        // close returns Unit, so the expression is non-null exactly when openRead produced a
        // connection.
        return openRead(file)?.close() != null
    }

    // --- inspection ----------------------------------------------------------

    data class Inspected(val refusal: OfflineMapRefusal?, val entry: OfflineMapEntry)

    /**
     * Checks run in a fixed order, and the first failure decides the refusal. A refused result
     * carries an empty placeholder entry that callers ignore.
     */
    private fun inspect(file: File, fallbackLabel: String): Inspected {
        val db = openRead(file) ?: return Inspected(OfflineMapRefusal.NOT_MAP, OfflineMapEntry())
        return db.use {
            // A file with any trigger is refused before anything else is asked of it.
            if (hasTrigger(it)) {
                return@use Inspected(OfflineMapRefusal.TABLE, OfflineMapEntry())
            }
            // A tiles object that is a view or anything other than a table is refused as TABLE,
            // before its columns are read.
            if (!isPlainTilesTable(it)) {
                return@use Inspected(OfflineMapRefusal.TABLE, OfflineMapEntry())
            }
            if (!hasTileColumns(it)) {
                return@use Inspected(OfflineMapRefusal.NOT_MAP, OfflineMapEntry())
            }
            val metadata = readMetadata(it)
                ?: return@use Inspected(OfflineMapRefusal.NOT_MAP, OfflineMapEntry())
            // A format the rules reject stops the inspection with that rule's own refusal; a
            // missing format key is passed as null.
            OfflineMapRules.refusalForFormat(metadata["format"])?.let { refusal ->
                return@use Inspected(refusal, OfflineMapEntry())
            }
            if (!hasTile(it)) {
                return@use Inspected(OfflineMapRefusal.EMPTY, OfflineMapEntry())
            }
            val zooms = zooms(it, metadata)
                ?: return@use Inspected(OfflineMapRefusal.NOT_MAP, OfflineMapEntry())
            val bounds = OfflineMapRules.bounds(metadata["bounds"])
            // The label falls back from the metadata name, cut to 80 characters, to the picked
            // file's label and then to "Map file".
            Inspected(
                refusal = null,
                entry = OfflineMapEntry(
                    id = "",
                    label = OfflineMapRules.plainLabel(metadata["name"].orEmpty(), 80)
                        .ifBlank { fallbackLabel }.ifBlank { "Map file" },
                    credit = OfflineMapRules.plainCredit(metadata["attribution"].orEmpty()),
                    minZoom = zooms.first,
                    maxZoom = zooms.second,
                    west = bounds?.west,
                    south = bounds?.south,
                    east = bounds?.east,
                    north = bounds?.north,
                    bytes = file.length(),
                ).let { built ->
                    // Never leave the attribution blank. A blank credit falls
                    // back to the label.
                    if (built.credit.isBlank()) built.copy(credit = built.label) else built
                },
            )
        }
    }

    private fun hasTrigger(db: SQLiteDatabase): Boolean = db.rawQuery(
        "SELECT name FROM sqlite_master WHERE type='trigger' LIMIT 1",
        null,
    ).use { it.moveToFirst() }

    private fun isPlainTilesTable(db: SQLiteDatabase): Boolean = db.rawQuery(
        "SELECT type FROM sqlite_master WHERE name=? LIMIT 1",
        arrayOf("tiles"),
    ).use { if (!it.moveToFirst()) false else it.getString(0) == "table" }

    private fun hasTileColumns(db: SQLiteDatabase): Boolean {
        val columns = HashSet<String>()
        db.rawQuery("PRAGMA table_info(tiles)", null).use { c ->
            val name = c.getColumnIndex("name")
            if (name < 0) return false
            while (c.moveToNext()) columns.add(c.getString(name))
        }
        return "zoom_level" in columns && "tile_column" in columns &&
            "tile_row" in columns && "tile_data" in columns
    }

    /**
     * Null means the metadata table cannot be read, which is refused.
     */
    private fun readMetadata(db: SQLiteDatabase): Map<String, String>? {
        val out = HashMap<String, String>()
        try {
            db.rawQuery("SELECT name, value FROM metadata", null).use { c ->
                val name = c.getColumnIndex("name")
                val value = c.getColumnIndex("value")
                // A metadata table without name and value columns counts as unreadable, so the
                // file is refused as NOT_MAP.
                if (name < 0 || value < 0) return null
                while (c.moveToNext()) {
                    val key = c.getString(name)?.trim().orEmpty()
                    // Names are trimmed first, and empty names or names longer than 64 characters
                    // are dropped; values are cut to 2000 characters.
                    if (key.isEmpty() || key.length > 64) continue
                    // The first value for a name is kept; later duplicates are ignored.
                    out.putIfAbsent(key, (c.getString(value) ?: "").take(2000))
                }
            }
        } catch (_: Exception) {
            return null
        }
        return out
    }

    private fun hasTile(db: SQLiteDatabase): Boolean = db.rawQuery(
        "SELECT zoom_level FROM tiles LIMIT 1",
        null,
    ).use { it.moveToFirst() }

    /** Zooms from the metadata when both are given, otherwise from the tiles table. */
    private fun zooms(db: SQLiteDatabase, metadata: Map<String, String>): Pair<Int, Int>? {
        // Used only when both minzoom and maxzoom parse as integers; if either is missing or
        // malformed, both are taken from the tiles table.
        val fromMeta =
            metadata["minzoom"]?.toIntOrNull()?.let { low ->
                metadata["maxzoom"]?.toIntOrNull()?.let { high -> low to high }
            }
        if (fromMeta != null) {
            // Each bound is clamped to 0..22 before they are compared: minzoom 5 with maxzoom 30
            // gives 5 to 22, while 10 with 3 gives null and a NOT_MAP refusal.
            val low = fromMeta.first.coerceIn(0, 22)
            val high = fromMeta.second.coerceIn(0, 22)
            return if (high < low) null else low to high
        }
        return try {
            db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null).use { c ->
                if (!c.moveToFirst()) return null
                // hasTile already ran, so the table has rows and MIN and MAX are not NULL here.
                val low = c.getInt(0).coerceIn(0, 22)
                val high = c.getInt(1).coerceIn(0, 22)
                if (high < low) null else low to high
            }
        } catch (_: Exception) {
            null
        }
    }

    // --- filesystem ----------------------------------------------------------

    data class Picked(val label: String, val size: Long)

    private fun pickedName(context: Context, source: Uri): Picked {
        context.contentResolver.query(
            source,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null,
            null,
            null,
        ).use { c ->
            if (c != null && c.moveToFirst()) {
                val name = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val size = c.getColumnIndex(OpenableColumns.SIZE)
                return Picked(
                    label = if (name < 0) "" else OfflineMapRules.fileLabel(c.getString(name)),
                    size = if (size < 0 || c.isNull(size)) -1L else c.getLong(size),
                )
            }
        }
        /**
         * Used when the provider returns no cursor or an empty one.
         */
        return Picked("", -1L)
    }

    /**
     * Returns the bytes written, or -1 when the source cannot be opened or the
     * device ran out of room midway.
     */
    private suspend fun copyTo(
        context: Context,
        source: Uri,
        target: File,
        total: Long,
        onProgress: (Long, Long) -> Unit,
    ): Long {
        var written = 0L
        val input = context.contentResolver.openInputStream(source) ?: return -1L
        input.use { stream ->
            val available = freeBytes()
            // No reported free space means no ceiling.
            val ceiling =
                if (available <= 0) Long.MAX_VALUE else (available - HEADROOM).coerceAtLeast(0)
            target.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = stream.read(buffer)
                    if (read < 0) break
                    written += read
                    // The count is checked before the write, so the chunk that would cross the
                    // ceiling is never written; both streams close as the return leaves their use
                    // blocks.
                    if (written > ceiling) return -1L
                    output.write(buffer, 0, read)
                    // Called on the caller's coroutine after each chunk of up to 64 KiB.
                    onProgress(written, total)
                }
            }
        }
        return written
    }

    /**
     * Measures the filesystem that holds the store directory, which is where both the staging and
     * final files live.
     */
    private fun freeBytes(): Long = StatFs(root.absolutePath).availableBytes

    /** Opened read-only; null when the file cannot be opened. */
    private fun openRead(file: File): SQLiteDatabase? = try {
        SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
    } catch (_: Exception) {
        null
    }

    private fun fileFor(id: String): File? {
        if (!OfflineMapRules.validId(id)) return null
        val file = File(root, "$id.mbtiles")
        // Rejects any name that would resolve outside the store directory, comparing canonical
        // paths.
        if (file.parentFile?.canonicalFile != root.canonicalFile) return null
        return file
    }

    private fun readCatalog(): List<OfflineMapEntry> {
        val catalog = File(root, CATALOG)
        if (!catalog.isFile) return emptyList()
        return try {
            json.decodeFromString(
                ListSerializer(OfflineMapEntry.serializer()),
                catalog.readText(),
            ).filter { OfflineMapRules.validId(it.id) }
        } catch (_: Exception) {
            // A corrupt catalogue reads as empty; the files themselves are left untouched.
            emptyList()
        }
    }

    private fun writeCatalog(entries: List<OfflineMapEntry>) {
        val catalog = File(root, CATALOG)
        val part = File(root, "$CATALOG.part")
        // The whole list is written to a side file first, so a completed rename replaces the
        // catalogue in one step.
        part.writeText(json.encodeToString(ListSerializer(OfflineMapEntry.serializer()), entries))
        if (!part.renameTo(catalog)) {
            // When the rename fails, the catalogue is rewritten in place.
            catalog.writeText(part.readText())
            part.delete()
        }
    }

    companion object {
        /** File name of the catalogue. */
        private const val CATALOG = "catalog.json"

        /** Free space kept clear on the device. */
        private const val HEADROOM = 8L * 1024 * 1024

        /**
         * Places the store in an "offline-maps" directory under the app's private files directory.
         */
        fun create(context: Context): OfflineMapStore =
            OfflineMapStore(File(context.filesDir, "offline-maps"))
    }
}
