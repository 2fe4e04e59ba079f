/*
 * Flushes pending rows, then streams an export into a new file in the log directory, named with
 * the current time in milliseconds, and returns that file.
 */
package app.veltaza.data

import app.veltaza.domain.LogExportRadios

import java.io.BufferedOutputStream
import java.io.File

import kotlin.io.use

internal class ExportBundleJob(
    private val store: LogStore,
    private val asJsonl: Boolean,
    private val radios: app.veltaza.domain.LogExportRadios,
    private val onProgress: suspend (Long, Long) -> Unit,
    private val keys: Set<String>?,
) {
    suspend fun run(): File {
        // Flush first so rows still buffered in the writer are written before the export runs.
        store.flushWriter()
        val ext = store.exportExtension(asJsonl)
        val file = File(store.dir, "veltaza-export-${System.currentTimeMillis()}.$ext")
        // use closes the stream even if the export throws.
        BufferedOutputStream(file.outputStream(), 65536).use { out ->
            store.writeExport(out, asJsonl, radios, onProgress, keys)
        }
        return file
    }
}
