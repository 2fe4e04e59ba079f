package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.GeoExport
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import java.io.File

/** Writes the export, then copies it to external storage; null when that is unavailable. */
internal fun VeltazaViewModel.writeMapExport(file: File, text: String): Result<File>? {
        file.writeText(text)
        // The local file stays written even when this returns null.
        val dir = app.getExternalFilesDir(null) ?: return null
        return runCatching { file.copyTo(File(dir, file.name), overwrite = true) }
    }

/** Writes the log's map export of [kind] into the exports folder (and its copy). */
internal suspend fun VeltazaViewModel.writeMapExport(
    kind: LogExportKind,
    radios: LogExportRadios,
    pick: ExportPick,
): File {
    val format = GeoExport.formatOf(kind) ?: error(LanguageText.text("ui.format.sit.export"))
    val file = File(exportDir(), GeoExport.suggestedName(format, exportStamp()))
    writeMapExport(file, mapExportText(kind, radios, pick))
    return file
}
