package app.veltaza.ui

import android.net.Uri

/**
 * The byte cap is 352 × 1024 = 360448.
 */
class VeltazaViewModelImportLanguageBytes(
    private val model: VeltazaViewModel,
    private val uri: Uri
) {
    // Reads at most 352 KiB from the picked file.
    suspend operator fun invoke(): ByteArray =
        model.readImportBytes(uri, 360448)
}
