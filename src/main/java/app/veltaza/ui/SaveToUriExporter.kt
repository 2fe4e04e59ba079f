package app.veltaza.ui

import android.net.Uri
import app.veltaza.domain.ExportPick
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `VeltazaViewModel.saveLogToUri(uri: Uri)` — "Save to folder": writes the log in the currently
 * selected export kind straight to the chosen `Uri`.
 *
 * CSV/JSONL are streamed by the log store with progress; GPX/KML/WiGLE are built as text first and
 * then written on [Dispatchers.IO] via [writeTextToUri]. The SIT formats can't be saved this way and
 * fail with a localized message.
 */
internal suspend fun VeltazaViewModel.saveLogToUri(uri: Uri) {
    // The three selections are read once, so the whole export uses one snapshot even if they
    // change meanwhile.
    val st = _logExportKind.value
    val radios = _logExportRadios.value
    val pick = _logExportPick.value
    when (st) {
        LogExportKind.LOG_CSV -> exportLogToUri(uri, jsonl = false, radios = radios, pick = pick)
        LogExportKind.LOG_JSONL -> exportLogToUri(uri, jsonl = true, radios = radios, pick = pick)
        LogExportKind.GPX, LogExportKind.KML, LogExportKind.WIGLE -> {
            val text = mapExportText(st, radios, pick)
            // The text is built first; only the blocking write to the Uri moves to the IO
            // dispatcher.
            withContext(Dispatchers.IO) { writeTextToUri(uri, text) }
        }
        LogExportKind.GEOJSON, LogExportKind.ATAK, LogExportKind.COLLECTION ->
            throw IllegalStateException(LanguageText.text("ui.format.sit.export").toString())
    }
}

private suspend fun VeltazaViewModel.exportLogToUri(
    uri: Uri,
    jsonl: Boolean,
    radios: LogExportRadios,
    pick: ExportPick,
) {
    // A null key set means no pick filter applies.
    val key = logKeptKeys(radios, pick)
    // The progress reporter is told whether a pick filter is active.
    app.logs.exportToUri(
        app.contentResolver,
        uri,
        jsonl,
        radios,
        logWriteProgress(key != null),
        key,
    )
}
