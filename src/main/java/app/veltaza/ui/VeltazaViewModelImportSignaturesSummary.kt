/*
 * Reads up to 8 MiB of text from the picked file, parses it as a signature pack, adds its fleets
 * to the config, and returns the import summary passed through newerNote.
 */
package app.veltaza.ui

import android.net.Uri
import app.veltaza.data.importFleets
import app.veltaza.domain.SignatureExchange

class VeltazaViewModelImportSignaturesSummary(
    private val model: VeltazaViewModel,
    private val uri: Uri
) {
    suspend operator fun invoke(): String {
        // Reads at most 8 MiB from the picked file.
        val text = model.readImportText(uri, 8388608)
        val imported = SignatureExchange.parsePack(text)
        val summary = model.app.config.importFleets(imported.pack.fleets)
        // A non-null import error throws IllegalStateException with the error's text, so no
        // summary is returned.
        check(summary.error == null) { summary.error.toString() }
        return model.newerNote(imported.newer, summary.summary())
    }
}
