package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.Fleet
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.Sighting
import app.veltaza.domain.SitTakPackage

/** The packed TAK export bytes for the given devices and export window, using
 * the stored watchlist, install tag and TAK callsign.
 */
internal fun VeltazaViewModel.sitExportBytesPacked(
    devices: List<Sighting>,
    radios: LogExportRadios, window: VeltazaViewModel.SitExportWindow,
    fleets: List<Fleet>, now: Long, pick: ExportPick,
): ByteArray =
    SitTakPackage.pack(
        devices, radios, window.path, window.gnss, fleets,
        app.config.watchlist, now, app.config.takInstallTag, app.config.settings.takCallsign, pick,
    )
