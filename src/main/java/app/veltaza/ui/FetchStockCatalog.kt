package app.veltaza.ui

import app.veltaza.data.CatalogRemote

/** Fetches the remote stock catalog with the app's user agent. */
internal fun fetchStockCatalog() =
    CatalogRemote.fetch(
        userAgent = "Veltaza/1.2.5",
    )
