package app.veltaza.ui

/**
 * Passes shown and msg straight to publishExport without changing them.
 */
private suspend fun VeltazaViewModel.reportPdf(shown: Float, msg: String) {
    publishExport(shown, msg)
}

/**
 * The PDF writer's progress: laying out fills [layFrom] up to [writeFrom] with [laying], writing
 * fills [writeFrom] up to 0.98 with [writing].
 */
internal fun VeltazaViewModel.reportPdf(layFrom: Float, writeFrom: Float, laying: String, writing: String): suspend (Boolean, Float) -> Unit =
    { writingPhase, frac ->
        if (writingPhase) reportPdf(writeFrom + (0.98f - writeFrom) * frac, writing)
        else reportPdf(layFrom + (writeFrom - layFrom) * frac, laying)
    }
