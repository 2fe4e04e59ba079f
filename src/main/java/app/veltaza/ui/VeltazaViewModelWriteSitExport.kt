package app.veltaza.ui

import java.io.File

/** Writes the export, then copies it to external storage; null when that is unavailable. */
internal fun VeltazaViewModel.writeSitExport(file: File, bytes: ByteArray): Result<File>? {
        file.writeBytes(bytes)
        val dir = app.getExternalFilesDir(null) ?: return null
        // Copy errors become a failed Result; an existing same-named copy is replaced.
        return runCatching { file.copyTo(File(dir, file.name), overwrite = true) }
    }
