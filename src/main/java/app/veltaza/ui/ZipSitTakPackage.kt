package app.veltaza.ui

import app.veltaza.domain.SitTakPackage
import java.util.UUID

/** ATAK package zip generation, using a fresh UUID for each package. */
internal fun zipSitTakPackage(packed: SitTakPackage.Packed, win: VeltazaViewModel.SitExportWindow, now: Long): ByteArray =
    SitTakPackage.zip(packed, UUID.randomUUID().toString(), win.name, now)
