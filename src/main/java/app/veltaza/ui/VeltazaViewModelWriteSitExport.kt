package app.veltaza.ui

import app.veltaza.domain.LogExportKind
import app.veltaza.domain.SitExport
import java.io.File

/** Writes the export, then copies it to external storage; null when that is unavailable. */
internal fun VeltazaViewModel.writeSitExport(file: File, bytes: ByteArray): Result<File>? {
        file.writeBytes(bytes)
        val dir = app.getExternalFilesDir(null) ?: return null
        // Copy errors become a failed Result; an existing same-named copy is replaced.
        return runCatching { file.copyTo(File(dir, file.name), overwrite = true) }
    }

/** Writes the sit export of [kind] into the exports folder (and its copy); the file and the sit's name. */
internal suspend fun VeltazaViewModel.writeSitExport(kind: LogExportKind): Pair<File, String> {
    val name = sitExportWindow().name
    val file = File(exportDir(), SitExport.suggestedName(kind, name, exportStamp()))
    writeSitExport(file, sitExportBytes(kind))
    return file to name
}
