package app.veltaza.data

import app.veltaza.domain.AppUpdate
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.text.Charsets

/** Network side of the in-app update: fetch the release note (small JSON) and stream the new
 *  APK into the app cache. Both use the same redirecting open. Everything fails soft: a broken
 *  check just returns null so the caller can tell "offline / bad data" apart from "up to date". */
object AppUpdateClient {
    const val APK_URL = "https://downloads.example/veltaza/dist/Veltaza.apk"
    const val NOTE_URL = "https://downloads.example/veltaza/dist/app-update.json"
    private const val UPDATES_CACHE_DIR = "update"
    private const val APK_FILENAME = "Veltaza.apk"
    private const val APK_PART_FILENAME = "Veltaza.apk.part"

    // The note is small; bound the read so a broken endpoint can't make us buffer a huge body.
    private const val NOTE_MAX_BYTES = 16 * 1024

    // Upper bound for the downloaded APK.
    private const val APK_MAX_BYTES = 32L * 1024 * 1024

    /** Fetch + return the release note, or null on any network/HTTP/size failure. Cancellation
     *  propagates. */
    fun fetchNote(
        url: String = NOTE_URL,
        userAgent: String = "Veltaza",
        connectTimeoutMs: Int = 4000,
        readTimeoutMs: Int = 4000,
    ): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = open(url, userAgent, connectTimeoutMs, readTimeoutMs, "application/json")
            if (conn.responseCode !in 200..299) return null
            val len = conn.contentLengthLong
            if (len == 0L || len > NOTE_MAX_BYTES) return null
            val out = ByteArrayOutputStream()
            val chunk = ByteArray(2048)
            var total = 0
            conn.inputStream.use { input ->
                while (true) {
                    val n = input.read(chunk)
                    if (n < 0) break
                    total += n
                    if (total > NOTE_MAX_BYTES) return null
                    out.write(chunk, 0, n)
                }
            }
            if (out.size() == 0) null else out.toString(Charsets.UTF_8.name())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    /** Stream the APK into `<cacheDir>/update/Veltaza.apk`. Validates ZIP magic, a size cap
     *  and the published file's length before returning it; publishing goes via a `.part` rename.
     *  [running] is polled before each read; once it returns false the download stops.
     *  Returns the final file, or null (and deletes the part) on any failure. */
    fun downloadApk(
        cacheDir: File,
        url: String = APK_URL,
        userAgent: String = "Veltaza",
        connectTimeoutMs: Int = 15_000,
        readTimeoutMs: Int = 20_000,
        running: () -> Boolean = { true },
    ): File? {
        val updateDir = File(cacheDir, UPDATES_CACHE_DIR).apply { mkdirs() }
        val part = File(updateDir, APK_PART_FILENAME)
        val finalFile = File(updateDir, APK_FILENAME)
        // A leftover part must not poison a fresh attempt.
        if (part.exists() && !part.delete()) return null

        var conn: HttpURLConnection? = null
        var success = false
        try {
            if (!running()) return null
            conn = open(url, userAgent, connectTimeoutMs, readTimeoutMs, "*/*")
            if (conn.responseCode !in 200..299) return null
            val len = conn.contentLengthLong
            if (len == 0L || len > APK_MAX_BYTES) return null
            var total = 0L
            // Magic is read from the stream itself: buffer the first 4 bytes as we copy.
            val magic = ByteArray(4)
            var magicFilled = 0
            FileOutputStream(part).use { out ->
                conn.inputStream.use { input ->
                    val buf = ByteArray(8192)
                    while (true) {
                        if (!running()) return null
                        val n = input.read(buf)
                        if (n < 0) break
                        if (magicFilled < 4) {
                            val take = min(4 - magicFilled, n)
                            System.arraycopy(buf, 0, magic, magicFilled, take)
                            magicFilled += take
                            if (magicFilled >= 4 && !AppUpdate.apkLooksLikeZip(magic)) return null
                        }
                        total += n
                        if (total > APK_MAX_BYTES) return null
                        out.write(buf, 0, n)
                    }
                }
            }
            if (magicFilled < 4 || !AppUpdate.apkLooksLikeZip(magic)) return null
            if (total < 4L) return null
            if (finalFile.exists() && !finalFile.delete()) return null
            if (!part.renameTo(finalFile)) {
                part.copyTo(finalFile, overwrite = true)
                if (!part.delete()) return null
            }
            // Confirm the published file exists with exactly the number of bytes read.
            success = finalFile.isFile && finalFile.length() == total
            return if (success) finalFile else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        } finally {
            conn?.disconnect()
            // Only discard the partial when it wasn't successfully published — success can
            // consume the part via rename before this block runs.
            if (!success && part.exists()) part.delete()
        }
    }

    private fun open(
        url: String,
        userAgent: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        accept: String,
    ): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = true
            useCaches = false
            connectTimeout = connectTimeoutMs
            readTimeout = readTimeoutMs
            requestMethod = "GET"
            setRequestProperty("Accept", accept)
            // Request an unencoded body so Content-Length matches the bytes read.
            setRequestProperty("Accept-Encoding", "identity")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("User-Agent", userAgent)
        }
}
