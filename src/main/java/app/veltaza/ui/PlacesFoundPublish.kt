package app.veltaza.ui

/** Publishes [msg] to the export at 0.2 progress. */
internal suspend fun placesFoundPublish(
    model: VeltazaViewModel,
    msg: String,
) {
    // Progress is always 0.2, whatever the message says.
    model.publishExport(
        0.2f,
        msg,
    )
}
