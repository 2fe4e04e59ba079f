/*
 * Reads an import stream fully into memory under a caller-chosen byte cap, turning read errors,
 * oversize and empty input into ImportFileException message keys while letting cancellation
 * through.
 */
package app.veltaza.data

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.CancellationException

object ImportFiles {
    const val SETTINGS_MAX = 2 * 1024 * 1024
    const val SIGNATURE_MAX = 8 * 1024 * 1024
    const val TRUSTED_MAX = 1024 * 1024

    /** Reads [input] fully, failing once it grows past [maxBytes] bytes or turns out empty. */
    fun read(input: InputStream, maxBytes: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var total = 0
        while (true) {
            val n =
                try {
                    input.read(buffer)
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (cause: Exception) {
                    throw ImportFileException("ui.could.not.read.file")
                }
            if (n < 0) break
            total += n
            // Checked before buffering: with TRUSTED_MAX, a 1,048,577-byte stream fails as soon as
            // its last chunk is counted.
            if (total > maxBytes) throw ImportFileException("language.err.large")
            out.write(buffer, 0, n)
        }
        if (out.size() == 0) throw ImportFileException("language.err.empty")
        return out.toByteArray()
    }
}
