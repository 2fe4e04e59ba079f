package app.veltaza.ui

import android.net.Uri

/**
 * The cap is 2 × 1024 × 1024 = 2097152.
 */
class VeltazaViewModelImportSettingsText(
    private val model: VeltazaViewModel,
    private val uri: Uri
) {
    // Reads at most 2 MiB from the picked file.
    suspend operator fun invoke(): String =
        model.readImportText(uri, 2097152)
}
