package app.veltaza.ui

import android.net.Uri

/** Reads an import location using the app's existing bounded text loader. */
internal class ImportTextReader(
    private val viewModel: VeltazaViewModel,
    private val uri: Uri,
) {
    /**
     * 1048576 is 1024 × 1024, the size limit handed to the bounded loader.
     */
    suspend fun read(): String = viewModel.readImportText(uri, 1048576)
}
