package app.veltaza.ui

/** Publishes an export update at 0.1 with the given message. */
private class FoundPlaceExport(
    private val viewModel: VeltazaViewModel,
    private val msg: String,
) {
    suspend fun run() {
        // Every message from this class goes out with the fixed 0.1f value.
        viewModel.publishExport(0.1f, msg)
    }
}
