package app.veltaza.ui

/**
 * Passes shown and msg straight to publishExport without changing them.
 */
private suspend fun VeltazaViewModel.reportPdf(shown: Float, msg: String) {
    publishExport(shown, msg)
}
