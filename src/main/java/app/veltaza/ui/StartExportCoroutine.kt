package app.veltaza.ui

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * The export body run by {@code startExport}: writes the file for the selected export kind,
 * keeps a copy in the app's external files folder and returns a share intent for it.
 */
class StartExportCoroutine(private val model: VeltazaViewModel, private val scope: CoroutineScope) {
    /**
     * The map kinds are passed the raw pick, while the log kinds first reduce it to kept keys.
     */
    suspend fun export(): Intent {
        // The selection is read once, so a change while the export runs does not affect it.
        val kind = model._logExportKind.value
        val radios = model._logExportRadios.value
        val pick = model._logExportPick.value
        return when (kind) {
            LogExportKind.LOG_CSV -> {
                // A null result is forwarded as is, and whether it is null also picks the progress
                // mode.
                val kept = model.logKeptKeys(radios, pick)
                model.app.logs.exportBundle(
                    false, radios,
                    model.logWriteProgress(kept != null), kept
                )
            }
            // Same call as CSV except for the first argument, which is true here.
            LogExportKind.LOG_JSONL -> {
                val kept = model.logKeptKeys(radios, pick)
                model.app.logs.exportBundle(
                    true, radios,
                    model.logWriteProgress(kept != null), kept
                )
            }
            LogExportKind.GPX, LogExportKind.KML, LogExportKind.WIGLE -> model.writeMapExport(
                kind, radios, pick
            )
            // These kinds are not exported through this path.
            LogExportKind.GEOJSON, LogExportKind.ATAK,
            LogExportKind.COLLECTION -> error(LanguageText.text("ui.format.sit.export"))
        }.let { zip ->
            // Best-effort copy into the app-owned folder; failures are ignored.
            model.app.getExternalFilesDir(null)?.let { ownDir ->
                runCatching { zip.copyTo(File(ownDir, zip.name), overwrite = true) }
            }
            // The authority must match the FileProvider declared as the package name plus
            // ".files". The original file is shared, not the kept copy.
            val uri = FileProvider.getUriForFile(model.app, "${model.app.packageName}.files", zip)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = model.exportMime()
                // The read grant covers URIs in the data and clip data, not in extras, so the clip
                // is needed for the receiver to open the stream.
                clipData = ClipData.newRawUri("log-export", uri)
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, model.exportSubject(kind))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent
        }
    }
}
