package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.Fleet
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.SitTakPackage

/** Build the ATAK package from the window's devices, path and GNSS, with the current watchlist and TAK settings. */
internal fun packSitTakPackage(win: VeltazaViewModel.SitExportWindow, radios: LogExportRadios, fleets: List<Fleet>, model: VeltazaViewModel, now: Long, pick: ExportPick): SitTakPackage.Packed? =
    SitTakPackage.pack(win.devices, radios, win.path, win.gnss, fleets, model.app.config.watchlist, now, model.app.config.takInstallTag, model.app.config.settings.takCallsign, pick)
