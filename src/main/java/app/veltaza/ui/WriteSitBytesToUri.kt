/*
 * Writes a byte array to a content URI, failing with a localized message if no output stream
 * opens.
 */
package app.veltaza.ui

import android.net.Uri
import app.veltaza.domain.LanguageText

internal suspend fun writeSitBytesToUri(model: VeltazaViewModel, uri: Uri, bytes: ByteArray) {
    val os = model.app.contentResolver.openOutputStream(uri)
    checkNotNull(os) { LanguageText.text("ui.could.not.open.location").toString() }
    os.use {
        it.write(bytes)
    }
}
