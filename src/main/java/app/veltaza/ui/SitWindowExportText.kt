package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.Fleet
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.SitExport

/** The CSV/JSONL body from the window's devices. Both take the custom-names + notes maps. */
internal fun sitWindowExportText(
    kind: LogExportKind,
    win: VeltazaViewModel.SitExportWindow,
    radios: LogExportRadios,
    custom: Map<String, String>,
    notes: Map<String, String>,
    extra: Set<String>,
    fleets: List<Fleet>,
    watch: Set<String>,
    pick: ExportPick,
): String =
    if (kind == LogExportKind.LOG_CSV) SitExport.csv(win.devices, radios, custom, notes, extra, fleets, watch, pick)
    else SitExport.jsonl(win.devices, radios, custom, notes, extra, fleets, watch, pick)
