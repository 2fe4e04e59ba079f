/*
 * Writes settings JSON as UTF-8 bytes to a content URI.
 */
package app.veltaza.ui

import android.net.Uri
import app.veltaza.domain.LanguageText

private fun VeltazaViewModel.writeSettingsToUri(uri: Uri, json: String) {
    // When no output stream opens, this throws with a localized message.
    app.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        ?: error(LanguageText.text("ui.could.not.write.location"))
}
