package app.veltaza.ui

/** Publish a compare document progress update on the export bar. */
internal suspend fun publishSitCompareDocProgress(model: VeltazaViewModel, p: Float, label: String) {
    // Export builders reach this through runBlocking from their non-suspending progress callbacks.
    model.publishExport(p, label)
}
