package app.veltaza.ui

import java.io.File

/** Writes the export, then copies it to external storage; null when that is unavailable. */
internal fun VeltazaViewModel.writeMapExport(file: File, text: String): Result<File>? {
        file.writeText(text)
        // The local file stays written even when this returns null.
        val dir = app.getExternalFilesDir(null) ?: return null
        return runCatching { file.copyTo(File(dir, file.name), overwrite = true) }
    }
