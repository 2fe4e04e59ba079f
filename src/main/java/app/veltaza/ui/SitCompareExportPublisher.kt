package app.veltaza.ui

/**
 * `VeltazaViewModel.publishSitCompareExport` — staged progress for the SIT-compare export:
 * maps the local 0..1 fraction of the writing phase into 0.32..0.98 of the export bar and
 * publishes it with [publishExport].
 */
internal suspend fun VeltazaViewModel.publishSitCompareExport(frac: Float, writing: String) {
    // Example: frac 0.5 gives 0.32 + 0.33 = 0.65; frac 1 reaches 0.98.
    publishExport(0.32f + frac * 0.66f, writing)
}
