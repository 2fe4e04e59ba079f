package app.veltaza.data

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

/**
 * The stock signature catalog as the project's repository publishes it: a signature pack
 * (SignatureExchange) at [URL_STOCK]. Fails soft: null on any network, HTTP or size failure.
 */
object CatalogRemote {
    const val URL_STOCK = "https://raw.githubusercontent.com/sample-owner/Veltaza/main/catalog/signatures.json"

    /** Bound on the body, as for an imported signature file. */
    private const val MAX_BYTES = ImportFiles.SIGNATURE_MAX

    fun fetch(url: String = URL_STOCK, userAgent: String = "Veltaza", timeoutMs: Int = 8000): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = true
                useCaches = false
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("User-Agent", userAgent)
            }
            if (conn.responseCode !in 200..299) return null
            val out = ByteArrayOutputStream()
            conn.inputStream.use { input ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    if (out.size() + n > MAX_BYTES) return null
                    out.write(buf, 0, n)
                }
            }
            out.toString(Charsets.UTF_8.name())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }
}
