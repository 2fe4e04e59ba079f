package app.veltaza.ui

import app.veltaza.BuildConfig
import app.veltaza.domain.ExportPick
import app.veltaza.domain.GeoExport
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogRadio
import app.veltaza.domain.RadioBookmarks
import kotlinx.coroutines.runBlocking

/** Render the map export text for [format] from the pinned radios, labelled with
 *  the watchlist bookmarks, reporting progress through [reportExportProgress]
 *  every 250 items and at the end. The progress callback blocks, so call this
 *  off the main thread. */
internal fun VeltazaViewModel.renderMapExportText(
    pick: ExportPick,
    format: GeoExport.Format,
    pins: List<LogRadio>,
    info: String,
    kind: LogExportKind,
): String = GeoExport.render(
    format, pins, emptyMap(), BuildConfig.VERSION_NAME, info,
    onProgress = { done, total ->
        if (total > 0 && (done == total || done % 250 == 0))
            runBlocking { reportExportProgress(0.5f + 0.45f * done / total, kind, done, total) }
    },
    labels = RadioBookmarks.labels(app.config.watchlist),
    name = exportListName(pick, "Veltaza"),
)
