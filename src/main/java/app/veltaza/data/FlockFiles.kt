/*
 * Stores each sensor list as a compact big-endian binary file and refreshes it from the list's URL
 * over HTTP. A download streams into a ".download" part file under a byte cap and is parsed from
 * there, plain or gzip. The parsed cameras are then written to a ".write" staging file and moved
 * over the saved list. The saved e-tag from the header is sent as If-None-Match, so an unchanged
 * feed costs a 304. Reads check the magic, version, counts and field limits that `write` enforces,
 * so any file `write` produces reads back, and anything outside those limits is rejected.
 */
package app.veltaza.data

import app.veltaza.domain.FlockCamera
import app.veltaza.domain.clipFact
import app.veltaza.domain.parseFlock
import app.veltaza.domain.SensorKind

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream

/**
 * Camera lists stored as one binary file per [SensorList]. A saved list is only
 * ever replaced whole, after a download or import has parsed and been written out.
 *
 * Binary (big-endian): "FWFC" · version u16 · count i32 · savedAt i64 (ms) · etagLen
 * u16 · etag · [version 4+: newest edit i64 (secs)]. Then per record: key i64 ·
 * lat·1e6 i32 · lon·1e6 i32 · [version 2+: flock u8 · brandLen u8 · brand] ·
 * [KIND_VERSION+: kind ordinal u8] · facingCount u8 · facings u16 each · [version 4+:
 * editedSec i64 · checkedDay i32 · operator fact · mount fact · zone fact]. A fact is
 * a u8 length plus UTF-8 text. Version 1 files hold only Flock cameras and carry no
 * flag or brand bytes.
 */
object FlockFiles {

    /**
     * Header fields as read by `peekFile` or `readFile`; `version` is the format the file was
     * written in, which `reuseEtag` compares against [FORMAT].
     */
    data class Header(
        val count: Int,
        val savedAt: Long,
        val etag: String,
        val version: Int = FORMAT,
        /** Newest edit time over the list's records (epoch seconds; 0 = unknown). */
        val newestEditedSec: Long = 0L,
    )

    data class Saved(val header: Header, val cameras: List<FlockCamera>)

    /**
     * Result of `download`: `Saved` carries the install time, `Current` means the server answered
     * 304, and `Failed` carries a [Reason] plus the HTTP status when there was one.
     */
    sealed class Fetch {
        data class Saved(val savedAt: Long) : Fetch()
        data object Current : Fetch()
        data class Failed(val reason: Reason, val code: Int = 0) : Fetch()
    }

    /**
     * Result of `probe`: `Changed` means a real download should follow, and `Same` means the
     * server confirmed the saved copy.
     */
    sealed class Probe {
        data object Changed : Probe()
        data object Same : Probe()
        data class Failed(val reason: Reason, val code: Int = 0) : Probe()
    }

    /**
     * SERVER comes from a non-200/304 status, LARGE from the byte cap, SPACE from the free-space
     * check, READ from parse failures or too-small results, SAVE from `install`, and the rest from
     * `failReason`.
     */
    enum class Reason { REACH, TRUST, SERVER, SPACE, LARGE, EMPTY, READ, SAVE, OTHER }

    val URL_ADDRESS: String = SensorList.PLATES.url
    val NAME: String = SensorList.PLATES.fileName

    private val MAGIC = byteArrayOf('F'.code.toByte(), 'W'.code.toByte(), 'F'.code.toByte(), 'C'.code.toByte())
    /** Version 1: Flock-only records with no flag or brand bytes. */
    private const val VERSION_FLOCK_ONLY: Short = 1
    /** First version with a sensor-kind byte; older records read as [SensorKind.PLATE]. */
    private const val KIND_VERSION = 3
    /** Current format; adds the newest-edit header field and per-record edit dates and facts. */
    const val FORMAT = 4

    const val ALL_PLATES = 2

    /**
     * Download cap of 80 MiB (83,886,080 bytes), checked against both Content-Length and the bytes
     * actually received.
     */
    const val MAX_BYTES = 80L * 1024 * 1024

    fun file(dir: File, list: SensorList = SensorList.PLATES): File = File(dir, list.fileName)

    /** Header-only read — straight from the seekable [file], never the upstream. */
    fun peek(dir: File, list: SensorList = SensorList.PLATES): Header? = peekFile(file(dir, list))

    // Parses a feed body held in memory, plain or gzip.
    fun camerasFrom(bytes: ByteArray): List<FlockCamera> = parseStream(bytes)

    /**
     * Any read or format error is swallowed, so a missing, truncated or corrupt file all give
     * null.
     */
    fun read(dir: File, list: SensorList = SensorList.PLATES): Saved? = runCatching { readFile(file(dir, list)) }.getOrNull()

    /**
     * Writes [cameras] to a staging file, then moves it over the saved list.
     * Lists outside 1000..400000 cameras are refused.
     */
    fun install(
        dir: File,
        cameras: List<FlockCamera>,
        etag: String,
        savedAt: Long,
        list: SensorList = SensorList.PLATES,
    ): Boolean {
        // The same 1000..400000 bounds are required by `peekFile` and `readFile`, so a list that
        // could not be read back is never written.
        if (cameras.size < 1000 || cameras.size > 400_000) return false
        val target = file(dir, list)
        // A separate staging name means a write that throws partway leaves the saved list as it
        // was.
        val stage = File(dir, list.fileName + ".write")
        return try {
            write(stage, cameras, etag, savedAt)
            // `renameTo` returns false rather than throwing, so the copy path handles that case;
            // an exception from `copyTo` lands in the generic catch below and yields false.
            if (!stage.renameTo(target)) {
                // Fall back to copying when the rename fails.
                stage.copyTo(target, overwrite = true)
                stage.delete()
            }
            true
        } catch (ca: CancellationException) {
            stage.delete()
            throw ca
        } catch (e: Exception) {
            stage.delete()
            false
        }
    }

    /** Parses [bytes] and installs them as the saved list; false when parsing
     *  fails or fewer than 1000 cameras result. */
    fun commitParsed(
        dir: File,
        bytes: ByteArray,
        etag: String,
        savedAt: Long,
        list: SensorList = SensorList.PLATES,
    ): Boolean {
        val cams = try {
            parseStream(bytes)
        } catch (e: Exception) {
            return false
        }
        // Checks only the lower bound here; `install` rejects lists above 400000.
        if (cams.size < 1000) return false
        return install(dir, cams, etag, savedAt, list)
    }

    /** HEAD-only e-tag compare — leaves what's saved untouched. */
    fun probe(dir: File, list: SensorList = SensorList.PLATES): Probe {
        // A list with no URL cannot be probed, so this reports OTHER without touching the network.
        if (list.url.isBlank()) return Probe.Failed(Reason.OTHER)
        // An empty string stands for no saved file or an unreadable header, and it forces
        // `Changed` below.
        val have = peek(dir, list)?.etag ?: ""
        var conn: HttpURLConnection? = null
        return try {
            conn = open(list, "HEAD", null)
            when (val code = conn.responseCode) {
                304 -> Probe.Same
                200 -> {
                    val tag = conn.getHeaderField("ETag") ?: ""
                    // With a matching e-tag we know the remote copy; without one we only know
                    // "not yet confirmed", which must trigger the real bounded fetch.
                    if (have.isEmpty() || tag.isEmpty() || tag != have) Probe.Changed else Probe.Same
                }
                else -> Probe.Failed(Reason.SERVER, code)
            }
        } catch (ca: CancellationException) {
            throw ca
        } catch (e: Exception) {
            Probe.Failed(failReason(e))
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Downloads the list to a part file under a size cap, parses it and installs it
     * whole. Progress is measured against Content-Length, or against
     * [SensorList.expectedBytes] when the server sends none.
     */
    fun download(
        dir: File,
        list: SensorList = SensorList.PLATES,
        onPercent: (Int) -> Unit,
    ): Fetch {
        if (list.url.isBlank()) return Fetch.Failed(Reason.OTHER)
        // A saved e-tag lets the server answer 304 when nothing changed.
        val etag = reuseEtag(peek(dir, list))
        val part = File(dir, list.fileName + ".download")
        var conn: HttpURLConnection? = null
        return try {
            // Clears any part file left by an earlier run before streaming starts.
            part.delete()
            conn = open(list, "GET", etag)
            when (val code = conn.responseCode) {
                // Returning inside `try` still runs `finally`, so the part file is removed and the
                // connection closed on every path.
                304 -> return Fetch.Current
                200 -> {}
                else -> return Fetch.Failed(Reason.SERVER, code)
            }
            val total = conn.contentLengthLong
            // `contentLengthLong` is -1 when the header is absent, so this check only fires for a
            // declared size over the cap.
            if (total > MAX_BYTES) return Fetch.Failed(Reason.LARGE)
            // The expected size stands in when Content-Length is missing.
            val expected = if (total > 0) total else list.expectedBytes
            val free = dir.usableSpace
            // Zero free space is treated as unknown and skipped; otherwise 8 MiB of headroom is
            // required. Example: expected 30 MiB with 35 MiB free needs 38 MiB and fails with
            // SPACE.
            if (free > 0 && free < expected + 8L * 1024 * 1024) return Fetch.Failed(Reason.SPACE)
            val denominator = if (total > 0) total else list.expectedBytes
            // With no Content-Length and no expected size there is nothing to measure progress
            // against.
            if (denominator <= 0) return Fetch.Failed(Reason.EMPTY)

            var received = 0L
            var lastPct = -1
            conn.inputStream.use { input ->
                FileOutputStream(part).use { out ->
                    val buf = ByteArray(256 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        received += n
                        // Enforced while streaming because Content-Length may be missing or
                        // understate the body.
                        if (received > MAX_BYTES) return Fetch.Failed(Reason.LARGE)
                        out.write(buf, 0, n)
                        // Capped at 99 so that 100 is only reported once the body has been fully
                        // read; receiving 50 MB against an expected 40 MB gives 125, shown as 99.
                        val pct = (received * 100 / denominator).toInt().coerceIn(0, 99)
                        if (pct != lastPct) {
                            lastPct = pct
                            // A throwing progress callback is ignored so it cannot abort the
                            // download.
                            runCatching { onPercent(pct) }
                        }
                    }
                }
            }
            runCatching { onPercent(100) }
            // Keeps the e-tag that was sent when the response carries none, so a later probe or
            // GET can still match.
            val newEtag = conn.getHeaderField("ETag").let { if (it.isNullOrEmpty()) etag ?: "" else it }
            val savedAt = System.currentTimeMillis()

            val parsed = try {
                parseFile(part)
            } catch (e: Exception) {
                return Fetch.Failed(Reason.READ)
            }
            if (parsed.isEmpty()) return Fetch.Failed(Reason.EMPTY)
            // A suspiciously small result never replaces the saved list.
            if (parsed.size < 1000) return Fetch.Failed(Reason.READ)
            if (!install(dir, parsed, newEtag, savedAt, list)) return Fetch.Failed(Reason.SAVE)
            // Reported again after the install, which can take noticeable time after the first
            // 100.
            runCatching { onPercent(100) }
            Fetch.Saved(savedAt)
        } catch (ca: CancellationException) {
            throw ca
        } catch (e: Exception) {
            Fetch.Failed(failReason(e))
        } finally {
            // The part file is always deleted; only the installed binary file persists.
            part.delete()
            conn?.disconnect()
        }
    }

    private fun open(list: SensorList, method: String, etag: String?): HttpURLConnection =
        (URL(list.url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = true
            connectTimeout = 15_000
            readTimeout = 30_000
            requestMethod = method
            setRequestProperty("Accept", "application/geo+json, application/json, application/gzip")
            setRequestProperty("User-Agent", "Veltaza/1.2.6 (https://veltaza.example)")
            // If-None-Match is sent only with a usable e-tag, so without one the server cannot
            // answer 304.
            if (!etag.isNullOrEmpty()) setRequestProperty("If-None-Match", etag)
        }

    /** The saved e-tag, only for files in the current format; older files always
     *  re-download. */
    internal fun reuseEtag(head: Header?): String? =
        head?.etag?.takeIf { it.isNotEmpty() && head.version >= FORMAT }

    /** Classifies a fetch failure; TLS trust problems are kept apart from network reach. */
    fun failReason(error: Exception): Reason = when (error) {
        is javax.net.ssl.SSLException -> Reason.TRUST
        is java.net.UnknownHostException,
        is java.net.SocketTimeoutException,
        is java.net.SocketException -> Reason.REACH
        else -> Reason.OTHER
    }

    // --- parsing -------------------------------------------------------------

    private fun parseFile(file: File): List<FlockCamera> {
        val fis = FileInputStream(file)
        val rdr = try {
            reader(fis)
        } catch (e: Throwable) {
            fis.close()
            throw e
        }
        // Closing the reader closes the wrapped streams, including the `FileInputStream`.
        return rdr.use { parseFlock(it) }
    }

    /** An in-memory feed body: same gzip sniff as the file path. */
    private fun parseStream(bytes: ByteArray): List<FlockCamera> {
        return reader(ByteArrayInputStream(bytes)).use { parseFlock(it) }
    }

    /** Wraps [stream] in a UTF-8 reader, un-gzipping it when it starts with the gzip magic. */
    private fun reader(stream: InputStream): InputStreamReader {
        val buffered = BufferedInputStream(stream)
        // Peek at the first two bytes for the gzip magic (1F 8B).
        buffered.mark(4)
        val m0 = buffered.read()
        val m1 = buffered.read()
        buffered.reset()
        val src = if (m0 == 0x1F && m1 == 0x8B) GZIPInputStream(buffered) else buffered
        return InputStreamReader(src, Charsets.UTF_8)
    }

    // --- engine file ----------------------------------------------------------

    private fun peekFile(file: File): Header? {
        // 20 bytes is the smallest possible header: magic 4 + version 2 + count 4 + savedAt 8 +
        // e-tag length 2.
        if (!file.isFile || file.length() < 20) return null
        return try {
            DataInputStream(BufferedInputStream(FileInputStream(file))).use { input ->
                val magic = ByteArray(4)
                input.readFully(magic)
                if (!magic.contentEquals(MAGIC)) return null
                val version = input.readShort()
                if (!knownVersion(version)) return null
                val count = input.readInt()
                // Rejecting here means callers never see a header for a file that `readFile` would
                // refuse.
                if (count !in 1000..400_000) return null // same floors as install/readFile
                val savedAt = input.readLong()
                val etagLen = input.readUnsignedShort()
                // 512 matches the truncation in `write`, so a larger length can only come from a
                // corrupt file.
                if (etagLen > 512) return null
                val etag = ByteArray(etagLen)
                input.readFully(etag)
                // Only version-4+ headers carry this field; earlier headers end after the e-tag.
                val newest = if (version >= FORMAT) input.readLong() else 0L
                // A negative stored value is read as 0, which means unknown.
                Header(count, savedAt, String(etag, Charsets.UTF_8), version.toInt(), newest.coerceAtLeast(0L))
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Fails with `error` at the first field outside the limits `write` keeps; `read` turns that
     * into null.
     */
    private fun readFile(file: File): Saved {
        val input = DataInputStream(BufferedInputStream(FileInputStream(file)))
        return input.use {
            val magic = ByteArray(4)
            it.readFully(magic)
            if (!magic.contentEquals(MAGIC)) error("bad flock file")
            val version = it.readShort()
            if (!knownVersion(version)) error("bad flock version")
            val count = it.readInt()
            if (count !in 1000..400_000) error("bad flock count")
            val savedAt = it.readLong()
            val etagLen = it.readUnsignedShort()
            if (etagLen > 512) error("bad flock etag")
            val etag = ByteArray(etagLen)
            it.readFully(etag)
            val newest = if (version >= FORMAT) it.readLong().coerceAtLeast(0L) else 0L
            val out = ArrayList<FlockCamera>(count)
            repeat(count) { _ ->
                val key = it.readLong()
                // Coordinates are stored as micro-degrees, so 47123456 reads as 47.123456.
                val lat = it.readInt() / 1_000_000.0
                val lng = it.readInt() / 1_000_000.0
                // Version 1 records have no flag byte and always count as Flock; only a flag value
                // of exactly 1 yields `true` below.
                val flags = if (version.toInt() == 1) 0x01 else it.readUnsignedByte()
                val brandLen = if (version.toInt() == 1) 0 else it.readUnsignedByte()
                if (brandLen > 48) error("bad flock brand")
                val brandBytes = ByteArray(brandLen)
                if (brandLen > 0) it.readFully(brandBytes)
                val brand = if (version.toInt() == 1) "Flock" else String(brandBytes, Charsets.UTF_8)
                val kind = if (version >= KIND_VERSION) {
                    val ordinal = it.readUnsignedByte()
                    // The byte is an index into `SensorKind.entries`, so reordering that enum
                    // changes the meaning of files already written.
                    if (ordinal >= SensorKind.entries.size) error("bad sensor kind")
                    SensorKind.entries[ordinal]
                } else {
                    SensorKind.PLATE
                }
                val facingCount = it.readUnsignedByte()
                // At most four facings, each 0..359, the same limits `write` applies.
                if (facingCount > 4) error("bad flock facing")
                val facings = ArrayList<Int>(facingCount)
                repeat(facingCount) { _ ->
                    val degree = it.readUnsignedShort()
                    if (degree > 359) error("bad flock degree")
                    facings.add(degree)
                }
                // Version 4 adds the edit time, the confirmed day and three short
                // facts; older files get empty defaults.
                val editedSec: Long
                val checkedDay: Int
                val operator: String
                val mount: String
                val zone: String
                if (version >= FORMAT) {
                    editedSec = it.readLong().coerceAtLeast(0L)
                    checkedDay = it.readInt().coerceAtLeast(0)
                    operator = readFact(it)
                    mount = readFact(it)
                    zone = readFact(it)
                } else {
                    editedSec = 0L; checkedDay = 0
                    operator = ""; mount = ""; zone = ""
                }
                // Records pass through `forStore()` on both read and write, so loaded and freshly
                // written cameras go through the same step.
                out += FlockCamera(
                    key, lat, lng, facings, brand, flags == 1, kind,
                    editedSec, checkedDay, operator, mount, zone,
                ).forStore()
            }
            Saved(Header(count, savedAt, String(etag, Charsets.UTF_8), version.toInt(), newest), out)
        }
    }

    private fun write(
        file: File,
        cameras: List<FlockCamera>,
        etag: String,
        savedAt: Long,
    ) {
        // Sorting by latitude, then longitude, then key makes the file layout independent of input
        // order.
        val prepared = cameras
            .map { it.forStore() }
            .sortedWith(compareBy({ it.lat }, { it.lon }, { it.key }))
        // Cut to 512 bytes to stay within the reader's e-tag limit.
        val etagBytes = etag.encodeToByteArray().let { if (it.size > 512) it.copyOf(512) else it }
        // An empty list gives 0, and negative edit times never raise the maximum above 0.
        val newestEdit = (prepared.maxOfOrNull { it.editedSec } ?: 0L).coerceAtLeast(0L)
        DataOutputStream(BufferedOutputStream(FileOutputStream(file))).use { out ->
            out.write(MAGIC)
            // Output is always in the current format, so a rewrite upgrades older files.
            out.writeShort(FORMAT)
            out.writeInt(prepared.size)
            out.writeLong(savedAt)
            out.writeShort(etagBytes.size)
            out.write(etagBytes)
            out.writeLong(newestEdit)
            prepared.forEach { camera ->
                out.writeLong(camera.key)
                out.writeInt(micro(camera.lat))
                out.writeInt(micro(camera.lon))
                // Extra facings beyond four are dropped, and each angle is clamped into 0..359.
                val facings = camera.facings.take(4)
                val brandBytes = camera.brand.encodeToByteArray()
                    .let { if (it.size > 48) it.copyOf(48) else it }
                out.writeByte(if (camera.flock) 1 else 0)
                out.writeByte(brandBytes.size)
                out.write(brandBytes)
                out.writeByte(camera.kind.ordinal)
                out.writeByte(facings.size)
                facings.forEach { out.writeShort(it.coerceIn(0, 359)) }
                out.writeLong(camera.editedSec.coerceAtLeast(0L))
                out.writeInt(camera.checkedDay.coerceAtLeast(0))
                writeFact(out, camera.operatorName)
                writeFact(out, camera.mount)
                writeFact(out, camera.zone)
            }
        }
    }

    /** Length-prefixed fact: a u8 byte length (at most 60) then UTF-8 text. */
    private fun readFact(input: DataInputStream): String {
        val length = input.readUnsignedByte()
        // Lengths above 60 cannot come from `writeFact`, so they mark a corrupt file.
        if (length > 60) error("bad flock fact")
        if (length == 0) return ""
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    private fun writeFact(out: DataOutputStream, value: String) {
        // The encoded text is cut to at most 60 bytes, the limit `readFact` accepts.
        val bytes = clipFact(value).encodeToByteArray()
        val length = bytes.size.coerceAtMost(60)
        out.writeByte(length)
        if (length > 0) out.write(bytes, 0, length)
    }

    /**
     * Rounds to the nearest micro-degree, so -122.4194 becomes -122419400; ±180 degrees fits
     * easily in an Int.
     */
    private fun micro(value: Double): Int = Math.rint(value * 1_000_000.0).toInt()

    /**
     * Accepts versions 1 through [FORMAT]; newer files are refused rather than misread.
     */
    private fun knownVersion(version: Short): Boolean =
        version in VERSION_FLOCK_ONLY..FORMAT
}
