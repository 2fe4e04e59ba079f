package app.veltaza.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * `writeSettingsShare` — the file-write leg of "Share settings pack": writes the pack JSON to
 * [file] on [Dispatchers.IO].
 */
internal suspend fun writeSettingsShare(file: File, json: String) {
    // File.writeText overwrites any existing file and encodes as UTF-8 by default.
    withContext(Dispatchers.IO) { file.writeText(json) }
}
