package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.GeoExport
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogRadio
import kotlinx.coroutines.runBlocking

/** Geo rendering of the picked pins with custom names and notes. Progress runs from 50% to 95%, published every 250 items and at the end; the layer name comes from exportListName. */
internal fun renderSitGeoExport(
    win: VeltazaViewModel.SitExportWindow,
    model: VeltazaViewModel,
    pick: ExportPick,
    fmt: GeoExport.Format,
    pins: List<LogRadio>,
    info: String,
    custom: Map<String, String>,
    notes: Map<String, String>,
    kind: LogExportKind,
): String =
    GeoExport.render(fmt, pins, emptyMap(), "1.2.5", info, { done, total -> if (total > 0) { if (done == total || done % 250 == 0) runBlocking { publishSitExportTextProgress(model, .5f + done * .45f / total, kind, done, total) } } }, custom, notes, win.path, model.exportListName(pick, win.name))
