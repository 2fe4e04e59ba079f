package app.veltaza.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * `writeSignatureShare` — the file-write leg of "Share signature pack": writes the pack JSON to
 * [file] on [Dispatchers.IO], mirroring [writeSettingsShare].
 */
internal suspend fun writeSignatureShare(file: File, json: String) {
    // Overwrites any existing file; File.writeText encodes UTF-8 by default.
    withContext(Dispatchers.IO) { file.writeText(json) }
}
