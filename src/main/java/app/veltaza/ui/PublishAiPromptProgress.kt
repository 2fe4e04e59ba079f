package app.veltaza.ui

// Maps prompt-building progress onto the overall export progress.
internal suspend fun publishAiPromptProgress(
    model: VeltazaViewModel,
    frac: Float,
    building: String,
) = model.publishExport(0.36f + frac * 0.6f, building)
