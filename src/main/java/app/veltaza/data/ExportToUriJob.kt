/*
 * Flushes pending rows, then streams an export to the caller's content URI through a 64 KiB
 * buffer.
 */
package app.veltaza.data

import android.content.ContentResolver
import android.net.Uri

import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportRadios

import java.io.BufferedOutputStream

import kotlin.io.use

internal class ExportToUriJob(
    private val store: LogStore,
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val asJsonl: Boolean,
    private val radios: app.veltaza.domain.LogExportRadios,
    private val onProgress: suspend (Long, Long) -> Unit,
    private val keys: Set<String>?,
) {
    suspend fun run() {
        store.flushWriter()
        // openOutputStream can return null, which becomes an IllegalStateException with a
        // localized message.
        val out0 = resolver.openOutputStream(uri)
            ?: throw IllegalStateException(LanguageText.text("ui.could.not.open.location").toString())
        // An already buffered stream is reused rather than wrapped in a second buffer.
        val buffered = (out0 as? BufferedOutputStream) ?: BufferedOutputStream(out0, 65536)
        // use closes the buffered stream, and with it the resolver's stream, even if writing
        // fails.
        buffered.use { bo ->
            store.writeExport(bo, asJsonl, radios, onProgress, keys)
        }
    }
}
