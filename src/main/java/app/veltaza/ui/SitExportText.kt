/*
 * Chooses the sit-report format by export kind and passes every argument unchanged to the matching
 * SitExport writer.
 */
package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.Fleet
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.Sighting
import app.veltaza.domain.SitExport

/** The sit-report body text: CSV for LOG_CSV, JSONL for any other kind. */
internal fun sitExportText(
    kind: LogExportKind, devices: List<Sighting>, radios: LogExportRadios,
    custom: Map<String, String>, notes: Map<String, String>, extra: Set<String>,
    fleets: List<Fleet>, mine: Set<String>, pick: ExportPick,
): String =
    if (kind == LogExportKind.LOG_CSV)
        /**
         * LOG_CSV is the only kind that yields CSV; every other LogExportKind value reaches the
         * else branch, so any new kind gets JSONL.
         */
        SitExport.csv(devices, radios, custom, notes, extra, fleets, mine, pick)
    else
        SitExport.jsonl(devices, radios, custom, notes, extra, fleets, mine, pick)
