package app.veltaza.domain

import java.io.File

/**
 * Which release the operator has chosen not to be prompted about: a single version number
 * on disk.
 */
object AppUpdateSkip {
    private const val NAME = "app-update-skip.txt"

    /** The skipped release's versionCode, or null when nothing is skipped. */
    fun read(filesDir: File): Int? {
        // A missing or unreadable file reads as nothing skipped, not as an error.
        val raw = runCatching { File(filesDir, NAME).readText() }.getOrNull() ?: return null
        // Blank, non-numeric, zero or negative text also means nothing skipped; " 42\n" reads as
        // 42.
        return raw.trim().toIntOrNull()?.takeIf { it > 0 }
    }

    /** Remember [versionCode] as skipped. No-op for a non-positive code. */
    fun write(filesDir: File, versionCode: Int) {
        if (versionCode <= 0) return
        // Overwrites any earlier skip, and a failed write is dropped silently.
        runCatching { File(filesDir, NAME).writeText(versionCode.toString()) }
    }
}
